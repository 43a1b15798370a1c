/*
 * Stand-in for ShareSDK's one-key share editor (cn.sharesdk.onekeyshare.OnekeyShare): no editor
 * and no network work. show() hands what was set to the chosen platform's share; with no platform
 * set it first shows a plain chooser of the platforms that are not hidden.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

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

	/**
	 * Ignored in this stub, unlike ShareSDK's OnekeyShare, which shares the local image at this
	 * path.
	 */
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

	/**
	 * Shares at once with no editor page, unlike ShareSDK's OnekeyShare, which opens its editor
	 * unless set silent.
	 */
	public void show(Context context) {
		if (platform == null) {
			ShareSDK.initSDK(context);
			final List<Platform> shown = new ArrayList<Platform>();
			List<String> names = new ArrayList<String>();
			for (Platform p : ShareSDK.getPlatformList()) {
				if (!hidden.contains(p.getName())) {
					shown.add(p);
					names.add(p.getName());
				}
			}
			new AlertDialog.Builder(context).setItems(names.toArray(new String[0]),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shown.get(which).share(params);
						}
					}).show();
			return;
		}
		if (hidden.contains(platform)) {
			return;
		}
		Platform p = ShareSDK.getPlatform(context, platform);
		if (p != null) {
			p.share(params);
		}
	}
}
