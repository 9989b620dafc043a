/*
 * Replaces each occurrence of any table key with its value in one left-to-right pass, using an
 * alternation of the quoted keys that the constructor compiles once.
 */
package com.pelvaro.ApkToolWeaver;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class MultiReplace
{
    private Pattern wordsToReplacePattern;
    private Hashtable replacementsTable;
    private boolean nothingToReplace;
    public MultiReplace(Hashtable ht) {
        
        StringBuffer regexbuf = new StringBuffer(ht.size() * 7);
        Enumeration wordsToReplace = ht.keys();
        if (ht.isEmpty())
            // an empty pattern would match everywhere
            nothingToReplace = true;
        if (wordsToReplace.hasMoreElements())
            regexbuf.append(Pattern.quote(String.valueOf(wordsToReplace.nextElement())));
        while (wordsToReplace.hasMoreElements())
            regexbuf.append("|" + Pattern.quote(String.valueOf(wordsToReplace.nextElement())));
        wordsToReplacePattern = Pattern.compile(regexbuf.toString());
        replacementsTable = ht;
    }
    public String replaceAll(String input) {
        
        if (nothingToReplace)
            return input;
        StringBuffer sb = new StringBuffer(input.length());
        Matcher m = wordsToReplacePattern.matcher(input);
        int end = 0; // For appending the rest of input string
        while (m.find()) {
            String wordToReplace = m.group();
            String replacement = (String) replacementsTable.get(wordToReplace);
            // quoteReplacement keeps $ and backslash in values literal; with table {a=b} and input
            // "cat" the result is "cbt".
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            end = m.end();
        }
        
        // put in the rest of the input string
        sb.append(input.substring(end));
        return sb.toString();
    }
}
