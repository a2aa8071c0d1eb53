/*
 * Static string helpers for form checks and display: a digit-only test, an eleven-digit test,
 * picking a short label from a name, a width measure in which CJK ideographs count double, and
 * masking part of a string with a chosen character. Each method stands alone and keeps no state.
 */
package com.velvatra.common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	public static String getClassName(Class<?> clazz) {
		String classname = "";
		if (null != clazz) {
			classname = clazz.getName();
		}
		return classname;
	}
	
	 public static boolean checkIsMobile(String no) {  
	        if (no == null || TextUtils.isEmpty(no))  
	            return false;  
	        if (no.length() != 11) {  
	            return false;  
	        } else {  
	              
	            Pattern p = Pattern.compile("[0-9]*");  
	            Matcher m = p.matcher(no);  
	            if (m.matches()) {  
	                return true;  
	            } else {  
	                return false;  
	            }  
	        }  
	    }  
	 
	 /**
	  * The pattern [0-9]* matches zero or more digits, so an empty string returns true, and a
	  * sign, space or decimal point returns false; text must not be null.
	  */
	 public static boolean checkIsNumber(String text) {  
         
         boolean isNumber = false;  
             
         Pattern p = Pattern.compile("[0-9]*");  
         Matcher m = p.matcher(text);  
         if (m.matches()) {  
            
             isNumber = true;  
         } else {  
          
             isNumber = false;  
         }  
             
         return isNumber;  
    }  
	 
	 /**获取字符串第一个中文 ***/
	 public static String getFirstChinese(String text)
	 {
		 // The range covers the basic CJK unified ideographs. The first one anywhere in the text
		 // wins, otherwise the first character is used, and null or whitespace-only text gives the
		 // fixed placeholder.
		 String chinese = "[\u4e00-\u9fa5]";
		 Pattern pattern = Pattern.compile(chinese);
		 if(text!=null && text.trim().length()>0){
			 Matcher matcher = pattern.matcher(text);
			 if (matcher.find()) {
			      return matcher.group(0);
		     } else {
		    	 return text.subSequence(0, 1).toString(); 
		    }
		 }
		return "空";
	 }
	 /**获取字符串第一个中文，没有中文时取前两个字符 ***/
	 public static String getTwoChinese(String text)
	 {
		 String chinese = "[\u4e00-\u9fa5]";
		 Pattern pattern = Pattern.compile(chinese);
		 if(text!=null && text.trim().length()>0){
			 Matcher matcher = pattern.matcher(text);
			 if (matcher.find()) {
			      return matcher.group(0);
		     } else {
		    	 return text.subSequence(0, Math.min(2, text.length())).toString(); 
		    }
		 }
		 return "空";
	 }
	 
	 /**字符串长度***/
	 public static double getLength(String s) {
		   double valueLength = 0;
		   String chinese = "[\u4e00-\u9fa5]";

	    // Each UTF-16 unit is tested on its own: ideographs add 1 and everything else adds 0.5, so
	    // "ab中" gives 2.0; s must not be null.
	    for (int i = 0; i < s.length(); i++) {
		         String temp = s.substring(i, i + 1);
		         if (temp.matches(chinese)) {
		         
		     valueLength += 1;
		         } else {
		        	 
		        	 valueLength += 0.5;
		         }
		      }
		   return valueLength;
	 }
	 
	 /**
     * 将字符串中间指定个数的字符转换成指定字符，一般用于对用户名称等的隐藏
     * @param replace --- 替换用的字符
     */
    public static String hidden(String str, int count, char replace)
	{
		if(str==null || count<1)return str;
		char chs[] = str.toCharArray();
		int start = 0;
		// The masked run is centred: for "abcdefg" with count 3, start is (7-3)/2 = 2, giving
		// "ab***fg"; when count is at least the length, start stays 0 and the whole string is
		// masked.
		if(chs.length-count>0)
			start = (chs.length-count)/2;
		for(int i=start, end=Math.min(start+count, chs.length); i<end; i++)
			chs[i] = replace;
		return new String(chs);
	}
    
    /**
     * 身份证号码隐藏，替换末尾指定个数的字符
     * @param replace --- 替换用的字符
     */
    public static String hiddenCardId(String str, int count, char replace)
    {
        if(str==null || count<1)return str;
        char chs[] = str.toCharArray();
        int start = 0;
        // Masks the last count characters, e.g. "123456" with count 2 gives "1234**"; a count of
        // at least the length masks everything.
        if(chs.length-count>0)
            start = chs.length-count;
        for(int i=start, end=Math.min(start+count, chs.length); i<end; i++)
            chs[i] = replace;
        return new String(chs);
    }

}
