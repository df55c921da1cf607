/*
 * Builds a request signature. Every entry becomes "key=value" and a secret entry is added; the
 * strings are then sorted, joined with no separator, and hashed to MD5 through EncryptUtils.
 */
package com.talrorel.teacher.vender.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Iencryption {
	public static String encryption(List<Map<String, Object>> mapList){
		List<String> tmpArr = new ArrayList<String>();
		// Entries from all maps go into one list, so a key present in two maps appears twice.
		for (Map<String, Object> map : mapList) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				// A null value is written as "key=null".
				String data = entry.getKey()+"="+entry.getValue();
				tmpArr.add(data);
			}
		}
		tmpArr.add("secret=YOUR_API_SECRET");
		// Sorting makes the result independent of map order; e.g. {b=2, a=1} joins as "a=1b=2"
		// followed by the secret entry.
		Collections.sort(tmpArr);
		String str = "";
		for (String string : tmpArr) {
			str+=string;
		}
		return EncryptUtils.encodeMD5String(str);
	}

	public static String encryptionMap(Map<String, Object> sortMap){
		List<String> tmpArr = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : sortMap.entrySet()) {
			String data = entry.getKey()+"="+entry.getValue();
			tmpArr.add(data);
		}
		tmpArr.add("secret=YOUR_API_SECRET");
		Collections.sort(tmpArr);
		String str = "";
		for (String string : tmpArr) {
			str+=string;
		}
		return EncryptUtils.encodeMD5String(str);
	}
}
