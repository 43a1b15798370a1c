package com.soltelor.app.smiley;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The face sets of the smiley picker: smiley name (as it stands in the text, e.g. "[微笑]") to
 * picture file under assets/faces/, in picker order. The general set holds the same names as the
 * old list in soltelorApplication.initSmileys, so text written with either picker shows the same
 * faces. The huahua set holds no faces in this build.
 */
public class SmileyMap {

	private static SmileyMap instance;

	private final Map<String, String> general = new LinkedHashMap<String, String>();
	private final Map<String, String> huahua = new LinkedHashMap<String, String>();

	private SmileyMap() {
		general.put("[微笑]", "smile.png");
		general.put("[吐舌头]", "tongue.png");
		general.put("[偷笑]", "titter.png");
		general.put("[大笑]", "laugh.png");
		general.put("[难过]", "sad.png");
		general.put("[委屈]", "wronged.png");
		general.put("[快哭了]", "fastcry.png");
		general.put("[哭]", "cry.png");
		general.put("[大哭]", "wail.png");
		general.put("[装酷]", "mad.png");
		general.put("[敲打]", "knock.png");
		general.put("[骂人]", "curse.png");
		general.put("[抓狂]", "crazy.png");
		general.put("[发火]", "angry.png");
		general.put("[惊讶]", "ohmy.png");
		general.put("[尴尬]", "awkward.png");
		general.put("[惊恐]", "panic.png");
		general.put("[害羞]", "shy.png");
		general.put("[可怜]", "cute.png");
		general.put("[羡慕]", "envy.png");
		general.put("[得意]", "proud.png");
		general.put("[奋斗]", "struggle.png");
		general.put("[安静]", "quiet.png");
		general.put("[闭嘴]", "shutup.png");
		general.put("[疑问]", "doubt.png");
		general.put("[鄙视]", "despise.png");
		general.put("[睡觉]", "sleep.png");
		general.put("[再见]", "bye.png");
		general.put("[爱意]", "lovemean.png");
		general.put("[猪]", "pig.png");
	}

	public static synchronized SmileyMap getInstance() {
		if (instance == null) {
			instance = new SmileyMap();
		}
		return instance;
	}

	public Map<String, String> getGeneral() {
		return Collections.unmodifiableMap(general);
	}

	public Map<String, String> getHuahua() {
		return Collections.unmodifiableMap(huahua);
	}
}
