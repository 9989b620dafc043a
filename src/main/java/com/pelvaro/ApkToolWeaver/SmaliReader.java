/*
 * Reader that returns the wrapped reader's lines after the replacements in ht are applied, keeping
 * chars that did not fit the caller's buffer for the next call.
 */
package com.pelvaro.ApkToolWeaver;

import java.io.BufferedReader;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

public class SmaliReader extends FilterReader{
	Hashtable<String,String> ht= new Hashtable<String,String>();

	private char[] pending = null;
	int pendingBegin=0;
	BufferedReader br;	
	SmaliReader(Reader in)
	{
		super(in);
		br=new BufferedReader(in);
	}
	public void close() throws IOException
	{
		in.close();
	}
	public int read(char b[],int off, int inlen) throws IOException
	{
		// serve leftover characters from the previous call first
		if(pending!=null)
		{
			int len=inlen;
			// Leftover chars are returned on their own without reading more lines, so a call may
			// return fewer than inlen.
			int remainingLen=pending.length-pendingBegin;
			if(inlen>=remainingLen)
				len=remainingLen;
			System.arraycopy(pending, pendingBegin, b, off, len);
			
			if(inlen<remainingLen)
				pendingBegin+=inlen;
			else
			{
				pending=null;
				pendingBegin=0;
			}
			return len;
			
		}	
		String s="";
		String res="";
		// Each line gets a leading newline, and reading stops once the text exceeds inlen: with
		// lines a and b and inlen 3, res is "\na\nb", which is five chars after the trailing
		// newline.
		while((s = br.readLine())!=null)
		{
			res=res+"\n"+s;
			if(inlen<res.length())
				break;
		}		
		if(res.length()>0)
			{
			MultiReplace mr = new MultiReplace(ht);
			res = mr.replaceAll(res);
			res=res+"\n";
			}
			else {
				return -1;
			}
		if(res.length()>inlen)
		{
			res.getChars(0,inlen,b,off);
			
			// In that example three chars go to b and the last two stay in pending.
			pending=new char[res.length()-inlen];
			pendingBegin=0;
			res.getChars(inlen,res.length(),pending,0);
			System.out.println("JORDAN@"+res.length()+" "+inlen);
			return inlen;	
		}
			else
		{
			res.getChars(0,res.length(),b,off);
			return res.length();		
		}
	}
	/**
	 * The single-character read goes through the bulk read, so it shares br, the pending buffer
	 * and the replacement.
	 */
	public int read() throws IOException {
        System.out.println("single read");
        char[] c = new char[1];
        return read(c, 0, 1) == -1 ? -1 : c[0];
    }
	
}
