/*
 * Converts Chinese text to Hanyu Pinyin with pinyin4j, in lowercase and without tone marks,
 * through one shared instance. getSelling takes the initial letter of the first character, and
 * getFullSpell spells out the whole string. Characters above code 128 are converted, and those
 * with no reading are dropped.
 */
package com.ixvivik.qihua.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 *  汉字转换为汉语拼音工具类,
 * 汉字转拼音用的是pinyin4j 
 *
 */

public class CharacterParser {

	private StringBuilder buffer;
	private String resource;
	/**
	 * Eagerly created single instance; buffer is an instance field replaced on every getSelling
	 * call.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	
	public static CharacterParser getInstance() {
		return characterParser;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * 
	 * 获得拼音首字母
	 * 
	 */

	public String getSelling(String str) {
		buffer = new StringBuilder();
		// Only the first character is used; an empty string throws here.
		String pinyin = str.substring(0, 1);

		// 转成ASCII
		if (pinyin.getBytes().length >= 2) {
			pinyin = getFirstSpell(pinyin);
			if(pinyin==null){
				pinyin = "unknown";
			}
			
		}

		buffer.append(pinyin);

		return buffer.toString();
	}

	// 返回拼音首字母
	private String getFirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			// Only the first reading of a character with several readings is used, and only its
			// first letter; for example "中" gives "zhong" and so "z".
			if (arr[i] > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							arr[i], defaultFormat);
					if (temp != null) {
						pybf.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}
		// Removes every character outside letters, digits and underscore from the result.
		return pybf.toString().replaceAll("\\W", "").trim();
	}
	/**
	 * 汉字转换位汉语拼音，英文字符不变
	 * 
	 * @param chinese
	 *            汉字
	 * @return 拼音
	 */
	public String getFullSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			// Readings are joined without separators; "中a" gives "zhonga".
			if (arr[i] > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(arr[i],
							defaultFormat);
					if (temp != null) {
						pybf.append(temp[0]);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}
		return pybf.toString();
	}
	
}
