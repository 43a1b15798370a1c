/*
 * Binds a list of TrendsModel posts to rows of the trends_message_item layout, and offers static
 * helpers that turn post text into styled, clickable content. getView reuses each row's ViewHolder
 * and resets recycled rows to placeholders. It then fills in the author, time, text, up to four
 * thumbnails, an optional forwarded post, the origin line, the counters and a pinned marker. Post
 * text goes through HandleTrendsContent, which turns at-tags into names that open a user page for
 * logged-in users. Thumbnails load through the shared ImageLoader, and each result is applied by
 * posting it to the adapter's Handler. setList refreshes the view after replacing the list, while
 * ChangeListModel leaves the refresh to the caller.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.tools.ImageModel;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row data lives in list; context, inflater and handler are set once in the constructor and shared
 * by every row that getView binds.
 */
public class TrendsListAdapter extends BaseAdapter {
	/**
	 * Rebuilds the view's text from content in three passes: strip each at-tag down to its name
	 * while noting where that name lands, rebuild the text as plain pieces interleaved with one
	 * ClickableSpan per name, then run smiley conversion via StringUtil. This overload draws names
	 * in a tan colour and is chosen whenever the argument's compile-time type is
	 * TextViewFixTouchConsume.
	 */
	public static void HandleTrendsContent(Context context, TextViewFixTouchConsume tv, String content) {
		String result = content;
		// Group 1 is the numeric uid and group 2 the display name, which may be empty but cannot
		// contain angle brackets; a tag with other attributes or spacing the pattern does not
		// allow is left in the text verbatim.
		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(result);
		// The three lists stay parallel: entry i of each belongs to the i-th tag found.
		LinkedList<String> idList = new LinkedList<String>();
		LinkedList<String> atList = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// Each tag is swapped for its name in order, and the name's start in the new text is
			// recorded, so every copy of an identical tag is found and listed on its own.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(2)));
			// After appendReplacement the buffer ends with the name, so subtracting its length
			// gives its start; for "hi <at uid="7">@Tom</at>!" the buffer is "hi @Tom" and the
			// start is 7 - 4 = 3.
			posList.add(sb.length() - matcher.group(2).length());
			idList.add(matcher.group(1));
			atList.add(matcher.group(2));
		}
		// appendTail adds the text after the last tag, or the whole content when no tag matched,
		// in which case the loop below never runs.
		matcher.appendTail(sb);
		result = sb.toString();
		// 设置文本
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		final String text = result;
		// The view is emptied first because the rebuild works only by appending, so earlier text
		// would otherwise stay in front.
		tv.setText("");
		int index = 0;
		for (int i = 0; i < atList.size(); i++) {
			int len = atList.get(i).length();
			final String id = idList.get(i);
			final String nickname = atList.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Taps do nothing for a logged-out user; otherwise the uid captured from this
					// tag is parsed and the user page opens with the tag's name.
					if (soltelorApplication.getInstance().isLogin()) {
						UserHomePageActivity.lauchSelf(context,Integer.parseInt(id), nickname);
					}
				}

				public void updateDrawState(TextPaint ds) {// 改变字体颜色
					ds.setColor(Color.argb(255, 195, 165, 130));
					// Removing the underline drops the default link look, so only the colour marks
					// the name as tappable.
					ds.setUnderlineText(false);
				}
			};
			SpannableString spanText = new SpannableString(atList.get(i));
			// The span covers the whole name; INCLUSIVE_EXCLUSIVE means text inserted at its start
			// would join the link while text at its end would not.
			spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// The recorded start pairs each name with its own tag's occurrence, in order. Continuing
			// "hi @Tom!": sub = 3, "hi " is appended, then the "@Tom" span, and index becomes 7,
			// so the tail is "!".
			int sub = posList.get(i);
			tv.append(text.subSequence(index, sub));
			tv.append(spanText);
			index = sub + len;
		}
		// Appends whatever follows the last name; with no tags index is still 0, so this appends
		// the full text.
		tv.append(text.subSequence(index, text.length()));

		// Smiley conversion runs on the finished spanned text from getText, after the recorded
		// starts have been used, so nothing it changes can misplace the names.
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}

	/**
	 * Same parsing and rebuild as the overload above, but for a plain TextView and with names
	 * drawn pink; getView uses it for the forwarded author's name. A change to tag handling has to
	 * be made in both copies to keep them alike.
	 */
	public static void HandleTrendsContent(Context context, TextView tv, String content) {
		String result = content;
		String reg = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(result);
		LinkedList<String> idList = new LinkedList<String>();
		LinkedList<String> atList = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(2)));
			// For "<at uid="5">@Ann</at> and <at uid="9">@Bo</at>" the first start is 0, then the
			// buffer becomes "@Ann and @Bo" and the second start is 12 - 3 = 9.
			posList.add(sb.length() - matcher.group(2).length());
			idList.add(matcher.group(1));
			atList.add(matcher.group(2));
		}
		matcher.appendTail(sb);
		result = sb.toString();
		// 设置文本
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		final String text = result;
		tv.setText("");
		int index = 0;
		for (int i = 0; i < atList.size(); i++) {
			int len = atList.get(i).length();
			final String id = idList.get(i);
			final String nickname = atList.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (soltelorApplication.getInstance().isLogin()) {
						UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
					}
				}

				public void updateDrawState(TextPaint ds) {// 改变字体颜色
					ds.setColor(Color.argb(255, 255, 76, 141));
					ds.setUnderlineText(false);
				}
			};
			SpannableString spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Pieces run from the previous name's end to this name's start, so names must be
			// handled in text order, which the find loop provides.
			int sub = posList.get(i);
			tv.append(text.subSequence(index, sub));
			tv.append(spanText);
			index = sub + len;
		}
		tv.append(text.subSequence(index, text.length()));

		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}

	/**
	 * Checked non-null in the constructor and not reassigned; used for inflation, resources,
	 * broadcasts and launching activities from click handlers.
	 */
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Backing rows; replaced by setList or ChangeListModel and read by getCount, getItem and
	 * getView.
	 */
	private ArrayList<TrendsModel> list = null;
	/**
	 * Not checked in the constructor; every thumbnail loading callback in getView posts its
	 * Runnable here, so the bitmap is set on this Handler's thread.
	 */
	private Handler handler = null;

	/**
	 * When true, rows from a group with a non-zero id show the group origin line instead of
	 * mOrigin; it is read only in getView, so a change shows on the next rebind.
	 */
	private boolean showGroupInfo = true;

	/**
	 * Rejects a null list or context; the handler is stored unchecked and the inflater comes from
	 * the context's system service.
	 */
	public TrendsListAdapter(Context context, Handler mHandler, ArrayList<TrendsModel> list) {
		if (list == null || context == null) {
			throw new IllegalArgumentException("参数不能为null");
		}
		this.context = context;
		this.handler = mHandler;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	/**
	 * Swaps the data and notifies observers so the visible rows are rebound.
	 */
	public void setList(ArrayList<TrendsModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Does not notify observers, so visible rows keep their origin line until they are rebound.
	 */
	public void showGroupInfo(boolean show) {
		showGroupInfo = show;
	}

	/**
	 * Shows the group as "来自<name>小组" with only the name coloured; with an empty name it returns
	 * before touching the view, leaving whatever text it had.
	 */
	public static void HandleOriginInfo(final Context context, TextView tv, final GroupInfoModeol groupInfo) {
		if (TextUtils.isEmpty(groupInfo.name)) {
			return;
		}
		String str = "来自" + groupInfo.name + "小组";
		try {
			SpannableString spanText = new SpannableString(str);
			// The coloured span starts after the two-character prefix; for a three-character name
			// it covers indexes 2 to 5.
			int starIndex = "来自".length();
			spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.origin_group_text_color)), starIndex, starIndex
					+ groupInfo.name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.setText(spanText);

		} catch (Exception e) {
			e.printStackTrace();
			tv.setText(str);
		}
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!soltelorApplication.getInstance().isLogin()) {
					return;
				}
				
			}
		});
	}

	/**
	 * Replaces the list without notifying observers, unlike setList, so the caller has to trigger
	 * the refresh.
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
		// Ids are positions, so they change whenever items are added or removed ahead of a row.
		return position;
	}

	/**
	 * Caches a row's child views once per inflated layout so rebinding skips findViewById; getView
	 * stores it as the row's tag.
	 */
	public static class ViewHolder {
		FrameLayout headField = null;
		ImageView headImg = null;
		ImageView vipHeadImg = null;
		TextView nickName = null;
		TextView time = null;
		TextViewFixTouchConsume content = null;
		ImageView trendsImg = null;
		ImageView trendsImg2 = null;
		ImageView trendsImg3 = null;
		ImageView trendsImg4 = null;
		ImageView ivAction = null;

		PopupGroupTrendsSubMenu popGroupMenu = null;

		RelativeLayout contentField = null;

		RelativeLayout forwardField = null;
		TextViewFixTouchConsume fwdContent = null;
		ImageView fwdImg = null;
		ImageView fwdImg2 = null;
		ImageView fwdImg3 = null;
		ImageView fwdImg4 = null;
		TextView fwdFNumTv = null;
		TextView fwdCNumTv = null;

		TextView origin = null;
		TextView forwardTv = null;
		TextView forwardNickName = null;
		TextView comentTv = null;

		TextView tvDelete = null;
		RelativeLayout rllItemRoot = null;
		
		ImageView ivMarkupType = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (list == null || list.size() == 0) {
			return convertView;
		}
		ViewHolder viewHolder;
		// A fresh row is inflated without a parent and every child is looked up once; a recycled
		// row reuses its holder and is reset below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.trends_message_item, null);
			viewHolder.headField = (FrameLayout) convertView.findViewById(R.id.trends_item_head_img_field);
			viewHolder.headImg = (ImageView) convertView.findViewById(R.id.trends_item_head_img);
			viewHolder.vipHeadImg = (ImageView) convertView.findViewById(R.id.trends_item_vip_head_flag);
			// The head shows the default placeholder until ImageLoader delivers the avatar.
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.contentField = (RelativeLayout) convertView.findViewById(R.id.trends_item_content_field);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.tv_trends_items_nickname);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_trends_items_time);
			viewHolder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.trends_item_content_body_textview);
			viewHolder.trendsImg = (ImageView) convertView.findViewById(R.id.trends_item_content_img);
			viewHolder.trendsImg2 = (ImageView) convertView.findViewById(R.id.trends_item_content_img2);
			viewHolder.trendsImg3 = (ImageView) convertView.findViewById(R.id.trends_item_content_img3);
			viewHolder.trendsImg4 = (ImageView) convertView.findViewById(R.id.trends_item_content_img4);
			viewHolder.forwardField = (RelativeLayout) convertView.findViewById(R.id.trends_item_content_forward_field);
			viewHolder.fwdContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.trends_item_content_forward_body_textview);
			viewHolder.fwdImg = (ImageView) convertView.findViewById(R.id.trends_item_content_forward_body_img);
			viewHolder.fwdImg2 = (ImageView) convertView.findViewById(R.id.trends_item_content_forward_body_img2);
			viewHolder.fwdImg3 = (ImageView) convertView.findViewById(R.id.trends_item_content_forward_body_img3);
			viewHolder.fwdImg4 = (ImageView) convertView.findViewById(R.id.trends_item_content_forward_body_img4);
			viewHolder.fwdFNumTv = (TextView) convertView.findViewById(R.id.trends_item_content_forward_body_forward_num_textview);
			viewHolder.fwdCNumTv = (TextView) convertView.findViewById(R.id.trends_item_content_forward_body_comment_num_textview);
			viewHolder.origin = (TextView) convertView.findViewById(R.id.trends_item_content_tail_from_text);
			viewHolder.forwardTv = (TextView) convertView.findViewById(R.id.trends_item_content_tail_forward_num_textview);
			viewHolder.comentTv = (TextView) convertView.findViewById(R.id.trends_item_content_tail_comment_num_textview);
			viewHolder.forwardNickName = (TextView) convertView.findViewById(R.id.trends_item_content_forward_nickname);
			viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.trends_item_delete);
			viewHolder.rllItemRoot = (RelativeLayout) convertView.findViewById(R.id.rrl_trends_item_root);
			viewHolder.ivMarkupType = (ImageView) convertView.findViewById(R.id.iv_trends_markup_type);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Cancelling the pending avatar load stops a late result for the previous item from
			// landing on this reused row.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.vipHeadImg.setVisibility(View.GONE);

			// Texts are cleared and images set to the loading bitmap so nothing from the
			// previously bound post shows when this post lacks that part; a post without an
			// author, for example, keeps an empty nickname.
			viewHolder.nickName.setText("");
			viewHolder.time.setText("");
			viewHolder.content.setText("");
			viewHolder.trendsImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.trendsImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.trendsImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.trendsImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);

			viewHolder.fwdContent.setText("");
			viewHolder.fwdImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.fwdImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.fwdImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.fwdImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.fwdFNumTv.setText("");
			viewHolder.fwdCNumTv.setText("");

			viewHolder.origin.setText("");
			viewHolder.forwardTv.setText("");
			viewHolder.comentTv.setText("");
			viewHolder.forwardNickName.setText("");
			viewHolder.tvDelete.setVisibility(View.GONE); // 删除按钮默认隐藏
		}

		// With position inside getCount the modulo leaves it unchanged, for example 3 % 10 = 3;
		// only a larger position would wrap round.
		final TrendsModel model = list.get(position % list.size());
		// Both ids are turned into strings, so the comparison works whatever their numeric types;
		// a post still being sent, with send not null, never shows the delete button.
		if ((soltelorApplication.getInstance().getUid() + "").equals(model.mUid + "") && model.send == null) {// 如果是当前用户的数据
			viewHolder.tvDelete.setVisibility(View.VISIBLE); // 显示删除按钮
			viewHolder.tvDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { 

				}
			});
		}
		// Without a user object the head keeps its placeholder and the nickname stays empty.
		if (model.mUser != null) {
			ImageLoader.getInstance().displayImage(model.mUser.mIconUrl, viewHolder.headImg);
			viewHolder.nickName.setText(model.mUser.mNickname);
		} 
		viewHolder.time.setText(DateFormatUtil.getTime4TrendsList(model.mTime));
		HandleTrendsContent(context, viewHolder.content, model.mContent);
		// This replaces the LinkMovementMethod that HandleTrendsContent just set, so the order of
		// these two calls decides which method handles touches.
		viewHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		// All four slots are hidden first and only those with a URL are shown again; URLs past the
		// fourth get no thumbnail but still reach the viewer on tap.
		viewHolder.trendsImg.setVisibility(View.GONE);
		viewHolder.trendsImg2.setVisibility(View.GONE);
		viewHolder.trendsImg3.setVisibility(View.GONE);
		viewHolder.trendsImg4.setVisibility(View.GONE);
		// mImgUrls is read with the same indexes as mIconUrls in the tap handlers, so it must hold
		// at least as many entries when a thumbnail is tapped.
		for (int i = 0; i < model.mIconUrls.size(); i++) {
			final int index = i;
			if (i == 0) {
				viewHolder.trendsImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 点击图片时隐藏群微博评论输入框
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);

						// The viewer gets every image of the post, not just the tapped one, and
						// opens at the tapped slot's fixed index, 0 here.
						ArrayList<ImageModel> images = new ArrayList<ImageModel>();
						for (int i = 0; i < model.mIconUrls.size(); i++) {
							ImageModel m = new ImageModel();
							m.icon = model.mIconUrls.get(i);
							m.img = model.mImgUrls.get(i);
							images.add(m);
						}
						ImageDetailActivity.launchSelf(context, images, 0);
					}

				});
				viewHolder.trendsImg.setVisibility(View.VISIBLE);
				// The listener drives the slot's image for each state: loading bitmap on start,
				// the result on completion and the failure bitmap on error, each applied through
				// the handler on its thread.
				ImageLoader.getInstance().displayImage(model.mIconUrls.get(index), viewHolder.trendsImg, null, new ImageLoadingListener() {
					// Captures this row's holder at bind time, so the callbacks write into the
					// views that were current when the load began.
					final ViewHolder imageHolder = viewHolder;

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg.setImageBitmap(arg2);
							}
						});
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED); // 暂不支持重新加载
							}
						});
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
							}
						});
					}
				});
			}
			// The second to fourth slots repeat the first with their own view and the viewer
			// opening at index 1, 2 or 3.
			if (i == 1) {
				viewHolder.trendsImg2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 点击图片时隐藏群微博评论输入框
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);

						ArrayList<ImageModel> images = new ArrayList<ImageModel>();
						for (int i = 0; i < model.mIconUrls.size(); i++) {
							ImageModel m = new ImageModel();
							m.icon = model.mIconUrls.get(i);
							m.img = model.mImgUrls.get(i);
							images.add(m);
						}
						ImageDetailActivity.launchSelf(context, images, 1);
					}
				});
				viewHolder.trendsImg2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(model.mIconUrls.get(index), viewHolder.trendsImg2, null, new ImageLoadingListener() {
					final ViewHolder imageHolder = viewHolder;

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg2.setImageBitmap(arg2);
							}
						});
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED); // 暂不支持重新加载
							}
						});
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
							}
						});
					}
				});
			}
			if (i == 2) {
				viewHolder.trendsImg3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 点击图片时隐藏群微博评论输入框
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);

						ArrayList<ImageModel> images = new ArrayList<ImageModel>();
						for (int i = 0; i < model.mIconUrls.size(); i++) {
							ImageModel m = new ImageModel();
							m.icon = model.mIconUrls.get(i);
							m.img = model.mImgUrls.get(i);
							images.add(m);
						}
						ImageDetailActivity.launchSelf(context, images, 2);
					}
				});
				viewHolder.trendsImg3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(model.mIconUrls.get(index), viewHolder.trendsImg3, null, new ImageLoadingListener() {
					final ViewHolder imageHolder = viewHolder;

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg3.setImageBitmap(arg2);
							}
						});
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED); // 暂不支持重新加载
							}
						});
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
							}
						});
					}
				});
			}
			if (i == 3) {
				viewHolder.trendsImg4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 点击图片时隐藏群微博评论输入框
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);

						ArrayList<ImageModel> images = new ArrayList<ImageModel>();
						for (int i = 0; i < model.mIconUrls.size(); i++) {
							ImageModel m = new ImageModel();
							m.icon = model.mIconUrls.get(i);
							m.img = model.mImgUrls.get(i);
							images.add(m);
						}
						ImageDetailActivity.launchSelf(context, images, 3);
					}
				});
				viewHolder.trendsImg4.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(model.mIconUrls.get(index), viewHolder.trendsImg4, null, new ImageLoadingListener() {
					final ViewHolder imageHolder = viewHolder;

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg4.setImageBitmap(arg2);
							}
						});
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED); // 暂不支持重新加载
							}
						});
					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								imageHolder.trendsImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
							}
						});
					}
				});
			}
		}

		// The forwarded block is shown only when both the forwarded post and its author are
		// present; otherwise the whole block is hidden.
		if (model.mTrendsForward != null && model.mTrendsForward.mUser != null) {
			// The author name is wrapped in a synthetic at-tag so the TextView overload makes it
			// clickable; uid 42 and nickname Amy give "<at uid="42">@Amy</at>: ", shown as "@Amy:
			// " with a link over indexes 0 to 4.
			HandleTrendsContent(context, viewHolder.forwardNickName, "<at uid=\"" + model.mTrendsForward.mUid + "\">@" + model.mTrendsForward.mUser.mNickname + "</at>: ");
			HandleTrendsContent(context, viewHolder.fwdContent, model.mTrendsForward.mContent);
			// As for the main text, this later call overrides the movement method set inside
			// HandleTrendsContent.
			viewHolder.fwdContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			viewHolder.fwdImg.setVisibility(View.GONE);
			viewHolder.fwdImg2.setVisibility(View.GONE);
			viewHolder.fwdImg3.setVisibility(View.GONE);
			viewHolder.fwdImg4.setVisibility(View.GONE);
			// Forwarded thumbnails follow the main ones, except that a tap sends no broadcast
			// before opening the viewer, and the viewer pairs the forwarded post's icon and image
			// lists.
			for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
				final int index = i;
				if (i == 0) {
					viewHolder.fwdImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.mTrendsForward.mIconUrls.get(index), viewHolder.fwdImg, null, new ImageLoadingListener() {
						final ViewHolder imageHolder = viewHolder;

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg.setImageBitmap(arg2);
								}
							});
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED); // 暂不支持重新加载
								}
							});
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
								}
							});
						}
					});
					viewHolder.fwdImg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<ImageModel> images = new ArrayList<ImageModel>();
							for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
								ImageModel m = new ImageModel();
								m.icon = model.mTrendsForward.mIconUrls.get(i);
								m.img = model.mTrendsForward.mImgUrls.get(i);
								images.add(m);
							}
							ImageDetailActivity.launchSelf(context, images, 0);
						}
					});
				}
				if (i == 1) {
					viewHolder.fwdImg2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.mTrendsForward.mIconUrls.get(index), viewHolder.fwdImg2, null, new ImageLoadingListener() {
						final ViewHolder imageHolder = viewHolder;

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg2.setImageBitmap(arg2);
								}
							});
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED); // 暂不支持重新加载
								}
							});
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg2.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
								}
							});
						}
					});
					viewHolder.fwdImg2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<ImageModel> images = new ArrayList<ImageModel>();
							for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
								ImageModel m = new ImageModel();
								m.icon = model.mTrendsForward.mIconUrls.get(i);
								m.img = model.mTrendsForward.mImgUrls.get(i);
								images.add(m);
							}
							ImageDetailActivity.launchSelf(context, images, 1);
						}
					});
				}
				if (i == 2) {
					viewHolder.fwdImg3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.mTrendsForward.mIconUrls.get(index), viewHolder.fwdImg3, null, new ImageLoadingListener() {
						final ViewHolder imageHolder = viewHolder;

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg3.setImageBitmap(arg2);
								}
							});
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED); // 暂不支持重新加载
								}
							});
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg3.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
								}
							});
						}
					});
					viewHolder.fwdImg3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<ImageModel> images = new ArrayList<ImageModel>();
							for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
								ImageModel m = new ImageModel();
								m.icon = model.mTrendsForward.mIconUrls.get(i);
								m.img = model.mTrendsForward.mImgUrls.get(i);
								images.add(m);
							}
							ImageDetailActivity.launchSelf(context, images, 2);
						}
					});
				}
				if (i == 3) {
					viewHolder.fwdImg4.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.mTrendsForward.mIconUrls.get(index), viewHolder.fwdImg4, null, new ImageLoadingListener() {
						final ViewHolder imageHolder = viewHolder;

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, final Bitmap arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg4.setImageBitmap(arg2);
								}
							});
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING_FAILED); // 暂不支持重新加载
								}
							});
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									imageHolder.fwdImg4.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
								}
							});
						}
					});
					viewHolder.fwdImg4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ArrayList<ImageModel> images = new ArrayList<ImageModel>();
							for (int i = 0; i < model.mTrendsForward.mIconUrls.size(); i++) {
								ImageModel m = new ImageModel();
								m.icon = model.mTrendsForward.mIconUrls.get(i);
								m.img = model.mTrendsForward.mImgUrls.get(i);
								images.add(m);
							}
							ImageDetailActivity.launchSelf(context, images, 3);

						}
					});
				}
			}
			// Forward and comment counts of the forwarded post, shown as label(n).
			viewHolder.fwdFNumTv.setText("转发(" + model.mTrendsForward.mFCount + ")");
			viewHolder.fwdCNumTv.setText("评论(" + model.mTrendsForward.mRCount + ")");
			viewHolder.forwardField.setVisibility(View.VISIBLE);
		} else {
			viewHolder.forwardField.setVisibility(View.GONE);

		}
		// A post being sent shows a waiting message instead of its origin; otherwise the group
		// line is used only when enabled and the group id is non-zero, else the plain mOrigin
		// text.
		if (model.send != null) {
			viewHolder.origin.setText("正在发送，请稍后...");
		} else {
			if (showGroupInfo && model.mOriginGroup != null && model.mOriginGroup.id != 0) {
				// With an empty group name HandleOriginInfo returns without writing, so the origin
				// keeps the text it had: empty after the reset of a recycled row.
				HandleOriginInfo(context, viewHolder.origin, model.mOriginGroup);
			} else {
				viewHolder.origin.setText(model.mOrigin);
			}
		}
		// This post's own forward and comment counts, in the same label(n) form as the forwarded
		// ones.
		viewHolder.forwardTv.setText("转发(" + model.mFCount + ")");
		viewHolder.comentTv.setText("评论(" + model.mRCount + ")");

		// A head tap sends logged-out users to the login selection; logged-in users open the
		// author's page, or see a toast when the post has no user.
		viewHolder.headField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!soltelorApplication.getInstance().isLogin()) {
					ActivityLoginSelect.Launch(context);
				} else {
					if(model.mUser!=null){
						UserHomePageActivity.lauchSelf(context,model.mUser.mUid,model.mUser.mNickname);
					}else{
						Toast.makeText(context, "用户数据为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Pinned posts show the shared top marker bitmap.
		if (model.istop) {
			viewHolder.ivMarkupType.setImageBitmap(soltelorApplication.TYPE_TOP);
			viewHolder.ivMarkupType.setVisibility(View.VISIBLE);
		} else {
			// 复用的视图需隐藏置顶标记
			viewHolder.ivMarkupType.setVisibility(View.GONE);
		}
		
		// The same view is returned whether newly inflated or recycled, with its holder kept in
		// the tag for the next rebind.
		return convertView;
	}

}
