package com.pelvaro.MAM.Android.helper;

import java.text.MessageFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class CtxFormatter extends Formatter {
    //Here you can configure the format of the output and its content

    private static final MessageFormat messageFormat = new MessageFormat("{0}\r\n");

    @Override
    public String format(LogRecord record) {
        Object[] arguments = new Object[1];
        arguments[0] = record.getMessage();

        // Only the record's raw message is written, with no level, time or parameter substitution,
        // and each entry ends in CRLF.
        return messageFormat.format(arguments);
    }
}
