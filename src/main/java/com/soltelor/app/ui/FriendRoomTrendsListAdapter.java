/*
 * Renders a feed of TrendsModel posts into rows: text with clickable mentions and smileys, an
 * optional image, an optional embedded forwarded post, a source, forward and comment counts, and a
 * pinned or type marker. getView caches child views in a ViewHolder, clears a recycled row, then
 * binds the model at the position, and image loads report back through the supplied Handler, which
 * sets the bitmaps. Deleting a post is not done here: a local broadcast carries its id to
 * whichever page registered for it. The static HandleTrendsContent overloads turn mention tags
 * into tappable names.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.DeleteTrendsDialog;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 亲友馆动态记录列表适配器
 * 
 * 
 */
public class FriendRoomTrendsListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<TrendsModel> list = null;
	private Handler handler = null;
	/**
	 * Read once in the constructor; getView compares its uid with each post's author to decide
	 * whether to offer delete.
	 */
	private ConfigSolteLorSystem cfg = null; // 用于获取当前用户uid

	/**
	 * The fwd* fields and forwardNickName belong to the embedded forwarded post; the rest belong
	 * to the post itself.
	 */
	public static class ViewHolder {
		TextView time = null; // 时间
		TextViewFixTouchConsume content = null; // 内容
		ImageView trendsImg = null; // 图片区
		RelativeLayout contentField = null; // 最外层
		RelativeLayout forwardField = null; // 被转发的动态
		TextViewFixTouchConsume fwdContent = null; // 转发内容
		ImageView fwdImg = null; // 被转发的内容图片
		TextView fwdFNumTv = null; // 被转发的转发数
		TextView fwdCNumTv = null; // 被评论的评论数
		TextView origin = null; // 来源
		TextView forwardTv = null; // 转发数
		TextView forwardNickName = null; // 被转发者昵称
		TextView comentTv = null; // 评论数
		TextView tvDelete = null; // 删除按钮
		RelativeLayout rllItemRoot = null;
		ImageView ivMarkupType = null; // 置顶或类型标记
	};

	public FriendRoomTrendsListAdapter(Context context, Handler handler,
			ArrayList<TrendsModel> list) {
		// Context and list are checked here; handler is not, yet every image callback posts
		// through it.
		if (list == null || context == null) {
			throw new IllegalArgumentException("参数不能为null");
		}
		this.context = context;
		this.handler = handler;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cfg = InitAppManager.getInstance(context).getSolteLorSysConfig();
		this.list = list;
	}

	/**
	 * Swaps the backing list and redraws at once.
	 */
	public void setList(ArrayList<TrendsModel> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Swaps the list without notifying, so the caller must call notifyDataSetChanged before the
	 * list redraws.
	 */
	public void ChangeListModel(ArrayList<TrendsModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list == null || list.size() == 0) {
			return convertView;
		}
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.friend_room_trends_message_item,
					null);
			viewHolder.contentField = (RelativeLayout) convertView
					.findViewById(R.id.trends_item_content_field);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_trends_items_time);
			viewHolder.content = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.trends_item_content_body_textview);
			viewHolder.trendsImg = (ImageView) (convertView
					.findViewById(R.id.trends_item_content_img));
			viewHolder.forwardField = (RelativeLayout) convertView
					.findViewById(R.id.trends_item_content_forward_field);
			viewHolder.fwdContent = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.trends_item_content_forward_body_textview);
			viewHolder.fwdImg = (ImageView) (convertView
					.findViewById(R.id.trends_item_content_forward_body_img));
			viewHolder.fwdFNumTv = (TextView) convertView
					.findViewById(R.id.trends_item_content_forward_body_forward_num_textview);
			viewHolder.fwdCNumTv = (TextView) convertView
					.findViewById(R.id.trends_item_content_forward_body_comment_num_textview);
			viewHolder.origin = (TextView) convertView
					.findViewById(R.id.trends_item_content_tail_from_text);
			viewHolder.forwardTv = (TextView) convertView
					.findViewById(R.id.trends_item_content_tail_forward_num_textview);
			viewHolder.comentTv = (TextView) convertView
					.findViewById(R.id.trends_item_content_tail_comment_num_textview);
			viewHolder.forwardNickName = (TextView) convertView
					.findViewById(R.id.trends_item_content_forward_nickname);
			viewHolder.tvDelete = (TextView) convertView
					.findViewById(R.id.trends_item_delete);
			viewHolder.rllItemRoot = (RelativeLayout) convertView
					.findViewById(R.id.rrl_trends_item_root);
			viewHolder.ivMarkupType = (ImageView) convertView
					.findViewById(R.id.iv_trends_markup_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Every field is reset on reuse so nothing from the row's previous post shows when
			// this post lacks it; the delete button is hidden and comes back only for the user's
			// own post.
			viewHolder.time.setText("");
			viewHolder.content.setText("");
			viewHolder.trendsImg
					.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.fwdContent.setText("");
			viewHolder.fwdImg
					.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.fwdFNumTv.setText("");
			viewHolder.fwdCNumTv.setText("");
			viewHolder.origin.setText("");
			viewHolder.forwardTv.setText("");
			viewHolder.comentTv.setText("");
			viewHolder.forwardNickName.setText("");
			viewHolder.tvDelete.setVisibility(View.GONE);
		}

		// position is already below list.size(), so the modulo leaves it unchanged, e.g. 3 % 10 =
		// 3.
		final TrendsModel model = list.get(position % list.size());
		// Delete is offered only on the current user's own post that is not still being sent (send
		// is null); mUid is turned into text to compare with the stored uid string.
		if (cfg.getUid().equals(model.mUid + "") && model.send == null) {
			viewHolder.tvDelete.setVisibility(View.VISIBLE);
			viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final DeleteTrendsDialog ddl = new DeleteTrendsDialog(context);
					ddl.show();
					// 删除键发删除帖子的广播，由注册了它的页面删除
					ddl.setListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The extra "id" is the post's mId; this adapter does not change its
							// own list here.
							LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.soltelor.app.aishou_ACTION_DELETE_TRENDS").putExtra("id", model.mId));
							ddl.dismiss();
						}
					});
				}
			});
		}
		// A final copy of the holder, so the image callbacks and click listeners below can reach
		// these views.
		final ViewHolder imageHolder = viewHolder;
		imageHolder.time.setText(model.mTime);
		HandleTrendsContent(context, imageHolder.content, model.mContent);
		// Set after HandleTrendsContent, replacing the LinkMovementMethod it installs.
		imageHolder.content
				.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
						.getInstance());
		// 处理图片并显示
		if (model.mIconUrl != null && !"".equals(model.mIconUrl)) {
			imageHolder.trendsImg.setVisibility(View.VISIBLE);
			// Each callback posts its bitmap change to handler instead of setting it directly:
			// start shows the loading bitmap, failure the failed bitmap, completion the loaded
			// image, and cancellation leaves the view as it is.
			ImageLoader.getInstance().displayImage(model.mIconUrl,
					imageHolder.trendsImg, soltelorApplication.options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									imageHolder.trendsImg
											.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
								}
							});
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									imageHolder.trendsImg
											.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
								}
							});
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									imageHolder.trendsImg
											.setImageBitmap(loadedImage);
								}
							});
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			// With no image URL the image view is hidden entirely, taking no space.
			imageHolder.trendsImg.setVisibility(View.GONE);
		}

		// 处理转发部分
		if (model.mTrendsForward != null && model.mTrendsForward.mUser != null) {

			// Builds a mention tag from the forwarded author so the same parser makes the nickname
			// tappable: uid 42 and nickname Ann give a tag shown as "@Ann: ", with "@Ann" opening
			// profile 42.
			HandleTrendsContent(context, imageHolder.forwardNickName,
					"<at uid=\"" + model.mTrendsForward.mUid + "\">@"
							+ model.mTrendsForward.mUser.mNickname + "</at>: ");
			HandleTrendsContent(context, imageHolder.fwdContent,
					model.mTrendsForward.mContent);
			imageHolder.fwdContent
					.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
							.getInstance());

			if (model.mTrendsForward.mIconUrl != null
					&& !"".equals(model.mTrendsForward.mIconUrl)) {
				imageHolder.fwdImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						model.mTrendsForward.mIconUrl, imageHolder.fwdImg,
						soltelorApplication.options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										imageHolder.fwdImg
												.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
									}
								});
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										imageHolder.fwdImg
												.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED);
									}
								});
							}

							@Override
							public void onLoadingComplete(
									String imageUri, View view, final Bitmap loadedImage) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										imageHolder.fwdImg
												.setImageBitmap(loadedImage);
									}
								});
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
				// Tapping the forwarded image opens ZoomImageActivity with the forwarded post's
				// icon URL and full image URL.
				imageHolder.fwdImg
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ZoomImageActivity.lauchSelf(context,
										model.mTrendsForward.mIconUrl,
										model.mTrendsForward.mImgUrl);
							}
						});
			} else {
				imageHolder.fwdImg.setVisibility(View.GONE);
			}

			// Counts render as a label with the number in parentheses, e.g. a forward count of 5
			// gives 转发(5).
			imageHolder.fwdFNumTv.setText("转发("
					+ model.mTrendsForward.mFCount + ")");
			imageHolder.fwdCNumTv.setText("评论("
					+ model.mTrendsForward.mRCount + ")");

			// The forwarded block shows only when both the forwarded post and its author are
			// present.
			imageHolder.forwardField.setVisibility(View.VISIBLE);
		} else {
			imageHolder.forwardField.setVisibility(View.GONE);
		}

		// Cleared first because a recycled row may still carry the group link set by
		// HandleOriginInfo; only a group source adds it back.
		imageHolder.origin.setOnClickListener(null);
		if (model.send != null) {
			// A post still being sent shows a sending label in place of its source.
			imageHolder.origin.setText("发送中...");
		} else {
			// A group with id 0 counts as no group, so the plain mOrigin text shows.
			if (model.mOriginGroup != null && model.mOriginGroup.id != 0) {
				HandleOriginInfo(context, imageHolder.origin,
						model.mOriginGroup);
			} else {
				imageHolder.origin.setText(model.mOrigin);
			}
		}

		imageHolder.forwardTv.setText("转发(" + model.mFCount + ")");
		imageHolder.comentTv.setText("评论(" + model.mRCount + ")");
		// Set on every bind, even when the image is hidden, so a tap always opens this post's own
		// URLs.
		imageHolder.trendsImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoomImageActivity.lauchSelf(context, model.mIconUrl,
						model.mImgUrl);
			}
		});

		// Pinned posts show the top marker whatever their ptype.
		if (model.istop) {
			imageHolder.ivMarkupType
					.setImageBitmap(soltelorApplication.TYPE_TOP);
			imageHolder.ivMarkupType.setVisibility(View.VISIBLE);
		} else {
			setTrendsTypeLabel(model.ptype, imageHolder.ivMarkupType);
		}
		return convertView;
	}

	/** 动态类型标签显示 */
	private void setTrendsTypeLabel(int type, ImageView ivMarkup) {
		// Types 2 to 6 each map to one marker bitmap; type 1 and any other value hide the marker.
		switch (type) {

		case 1:
			ivMarkup.setVisibility(View.GONE);
			break;
		case 2:
			ivMarkup.setImageBitmap(soltelorApplication.TYPE_WEIGHT);
			ivMarkup.setVisibility(View.VISIBLE);
			break;
		case 3:
			ivMarkup.setImageBitmap(soltelorApplication.TYPE_FOOD);
			ivMarkup.setVisibility(View.VISIBLE);
			break;
		case 4:
			ivMarkup.setImageBitmap(soltelorApplication.TYPE_SPORTS);
			ivMarkup.setVisibility(View.VISIBLE);
			break;
		case 5:
			ivMarkup.setImageBitmap(soltelorApplication.TYPE_BODY);
			ivMarkup.setVisibility(View.VISIBLE);
			break;
		case 6:
			ivMarkup.setImageBitmap(soltelorApplication.TYPE_KNOW);
			ivMarkup.setVisibility(View.VISIBLE);
			break;
		default:
			ivMarkup.setVisibility(View.GONE);
			break;
		}
	}

	/** 处理显示于动态中的数据 */
	public static void HandleTrendsContent(final Context context,
			TextViewFixTouchConsume tv, final String content) {
		// Strips each mention tag down to its inner text, records where that text now starts, then
		// rebuilds the view's text by appending plain stretches and one clickable span per
		// mention, and finally runs smiley conversion over the whole.
		String result = content;
		// uid must be all digits and the inner text may hold no angle brackets; a tag that does
		// not fit stays as literal text.
		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(result);
		final LinkedList<String> idList = new LinkedList<String>();
		final LinkedList<String> atList = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		while (matcher.find()) {
			result = result.replace(matcher.group(0), matcher.group(2));
			// removed totals the characters dropped by earlier tags, turning a match's start in
			// the original into its start in result. For "hi " followed by a 20-character tag
			// around "@Bo", the name starts at 3 and removed becomes 17 for any later tag.
			posList.add(matcher.start() - removed);
			removed += matcher.group(0).length() - matcher.group(2).length();
			idList.add(matcher.group(1));
			atList.add(matcher.group(2));
		}
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String text = result;

		tv.setText(""); // 清空原有内容
		int index = 0;
		for (int i = 0; i < atList.size(); i++) {
			int len = atList.get(i).length();
			final String id = idList.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Opens the profile only when ActivityLogin.isLogin is true; otherwise the tap
					// does nothing.
					if (ActivityLogin.isLogin(context))
						PersonalArchiveActivity.LaunchSelf(context, id);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Fixed opaque link color with no underline, in place of the default link
					// look.
					ds.setColor(Color.argb(0xff, 0x55, 0xc5, 0xed));
					ds.setUnderlineText(false);
				}
			};
			SpannableString spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, len,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Each name goes where its own tag stood, so a plain copy of it before the tag stays
			// text. In "hi @Bo ok", "@Bo" starts at 3, and index moves to 6.
			int sub = posList.get(i);
			tv.append(text.subSequence(index, sub));
			tv.append(spanText);
			index = sub + len;
		}
		tv.append(text.subSequence(index, text.length()));
		// Smiley conversion runs last, on the fully assembled text, using the view's text size.
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(),
				context, tv.getTextSize()));
	}

	/** 处理显示于动态中的数据 */
	public static void HandleTrendsContent(final Context context,
			TextView tv, final String content) {
		// Same steps as the overload above, for a plain TextView such as forwardNickName, which
		// keeps the LinkMovementMethod set here.
		String result = content;
		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(result);
		final LinkedList<String> idList = new LinkedList<String>();
		final LinkedList<String> atList = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		while (matcher.find()) {
			result = result.replace(matcher.group(0), matcher.group(2));
			posList.add(matcher.start() - removed);
			removed += matcher.group(0).length() - matcher.group(2).length();
			idList.add(matcher.group(1));
			atList.add(matcher.group(2));
		}
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String text = result;

		tv.setText(""); // 清空原有内容
		int index = 0;
		for (int i = 0; i < atList.size(); i++) {
			int len = atList.get(i).length();
			final String id = idList.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (ActivityLogin.isLogin(context))
						PersonalArchiveActivity.LaunchSelf(context, id);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.argb(0xff, 0x55, 0xc5, 0xed));
					ds.setUnderlineText(false);
				}
			};
			SpannableString spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, len,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			int sub = posList.get(i);
			tv.append(text.subSequence(index, sub));
			tv.append(spanText);
			index = sub + len;
		}
		tv.append(text.subSequence(index, text.length()));
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(),
				context, tv.getTextSize()));
	}

	// 处理来源显示
	private void HandleOriginInfo(final Context context, TextView tv,
			final GroupInfoModeol groupInfo) {
		// With an empty group name nothing is set, so the source text stays as cleared for the
		// row.
		if (!TextUtils.isEmpty(groupInfo.name)) {
			String str = "来自" + groupInfo.name + "小组";
			try {
				SpannableString spanText = new SpannableString(str);
				// The color span covers only the group name: for the name AB the string is 来自AB小组
				// and the span runs from 2 to 4.
				int starIndex = "来自".length();
				spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.origin_group_text_color)),
						starIndex, groupInfo.name.length() + starIndex,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.setText(spanText);
			} catch (Exception e) {
				// If building the colored text fails, the plain string is shown instead.
				e.printStackTrace();
				tv.setText(str);
			}

			// Tapping the source opens the group page, and only for a logged-in user.
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ActivityLogin.isLogin(context))
						ActivityViewGroupInfo.lauchSelf(context, groupInfo,
								groupInfo.id);
				}
			});

		}

	}

}
