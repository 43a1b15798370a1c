/*
 * Stand-in for ShareSDK's one-key share editor (cn.sharesdk.onekeyshare.OnekeyShare): no editor
 * and no network work. show() hands what was set to the chosen platform's share.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private final Platform.ShareParams params = new Platform.ShareParams();
	private final List<String> hidden = new ArrayList<String>();
	private String platform;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setFilePath(String filePath) {
	}

	public void setComment(String comment) {
		params.setComment(comment);
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSilent(boolean silent) {
	}

	public void addHiddenPlatform(String platform) {
		hidden.add(platform);
	}

	public void show(Context context) {
		if (platform == null || hidden.contains(platform)) {
			return;
		}
		Platform p = ShareSDK.getPlatform(context, platform);
		if (p != null) {
			p.share(params);
		}
	}
}
