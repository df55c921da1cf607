/*
 * Single shared converter that turns Chinese text into lower-case ASCII pinyin using ICU
 * transliteration, reached through getInstance.
 */
package com.talrorel.teacher.vender.common;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音，用于联系人按首字母排序
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();

	private final Transliterator transliterator;

	private CharacterParser() {
		// The rule chain converts Han characters to Latin, strips accents down to ASCII, then
		// lower-cases.
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 返回整句的小写拼音，字与字之间不留空格，如 "张三" 得 "zhangsan"；非汉字原样保留（全角转半角）
	 */
	public synchronized String getPinyin(String chs) {
		if (chs == null) {
			return "";
		}
		// The transliterator separates syllables with spaces, and removing them joins the word.
		// All callers share the one Transliterator, and this method is synchronized.
		return transliterator.transliterate(chs).replace(" ", "");
	}

	/**
	 * 同 getPinyin
	 */
	public String getSelling(String chs) {
		return getPinyin(chs);
	}
}
