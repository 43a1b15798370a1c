/*
 * Binds a caller-owned list of TrendsModel entries to rows inflated from trends_message_item.
 * getView reuses a row through the ViewHolder stored in its tag and clears the old content first.
 * setReplyViewData then fills the avatar, nickname, time, origin and message text, and hides every
 * image and the forwarded block. The message text goes through the static HandleTrendsContent,
 * which turns each <at uid="…">@name</at> tag into a tappable name and then swaps smileys for
 * images. Tapping the avatar or a name opens UserHomePageActivity for that user.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrendsListAttMeAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private LinkedList<TrendsModel> list = null;

	public TrendsListAttMeAdapter(Context context, Handler handler,
			LinkedList<TrendsModel> list) {

		// Rejects a null context, or a null handler together with a null list; a null list alone
		// passes when a handler is given. The handler is checked only here and never stored.
		if ((handler == null && list == null) || context == null) {
			throw new IllegalArgumentException("参数不能为null");
		}
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// With no data the recycled view is handed back unchanged, which is null when the list
		// asks for a fresh row.
		if (list == null || list.size() == 0) {
			return convertView;
		}

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so this call does not apply the layout params of the XML
			// root.
			convertView = inflater.inflate(R.layout.trends_message_item, null);
			viewHolder.headField = (FrameLayout) convertView
					.findViewById(R.id.trends_item_head_img_field);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.trends_item_head_img);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.contentField = (RelativeLayout) convertView
					.findViewById(R.id.trends_item_content_field);
			viewHolder.nickName = (TextView) convertView
					.findViewById(R.id.tv_trends_items_nickname);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_trends_items_time);
			viewHolder.content = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.trends_item_content_body_textview);
			viewHolder.trendsImg = (ImageView) convertView
					.findViewById(R.id.trends_item_content_img);
			viewHolder.trendsImg2 = (ImageView) convertView
					.findViewById(R.id.trends_item_content_img2);
			viewHolder.trendsImg3 = (ImageView) convertView
					.findViewById(R.id.trends_item_content_img3);
			viewHolder.trendsImg4 = (ImageView) convertView
					.findViewById(R.id.trends_item_content_img4);
			viewHolder.forwardField = (RelativeLayout) convertView
					.findViewById(R.id.trends_item_content_forward_field);
			viewHolder.fwdContent = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.trends_item_content_forward_body_textview);
			viewHolder.fwdImg = (ImageView) convertView
					.findViewById(R.id.trends_item_content_forward_body_img);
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
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

			// Cancels any avatar download still bound to this reused ImageView, so a late image
			// for the row's previous item cannot land on the new one; the placeholder is then
			// restored.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.headImg);
			viewHolder.headImg.setImageResource(R.drawable.ic_head_bg);
			viewHolder.nickName.setText("");
			viewHolder.time.setText("");
			viewHolder.content.setText("");
			// Only the first image and the forward image get the loading bitmap back; all four
			// images and the forward block are hidden again in setReplyViewData anyway.
			viewHolder.trendsImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);

			viewHolder.fwdContent.setText("");
			viewHolder.fwdImg.setImageBitmap(soltelorApplication.BG_TRENDS_LOADING);
			viewHolder.fwdFNumTv.setText("");
			viewHolder.fwdCNumTv.setText("");

			viewHolder.origin.setText("");
			viewHolder.forwardTv.setText("");
			viewHolder.comentTv.setText("");
		}

		// For an index inside the list the modulo changes nothing: with 5 items, position 3 stays
		// 3, and only a position of 5 or more would wrap, e.g. 7 to 2.
		final TrendsModel attModel = list.get(position % list.size());
		setReplyViewData(viewHolder, attModel);

		return convertView;
	}

	private void setReplyViewData(ViewHolder viewHolder,
			final TrendsModel model) {
		// Without a user the avatar keeps the placeholder, and the nickname stays as it was
		// cleared or inflated.
		if (model.mUser != null) {
			ImageLoader.getInstance().displayImage(model.mUser.mIconUrl,
					viewHolder.headImg);
			viewHolder.nickName.setText(model.mUser.mNickname);
		}
		viewHolder.time.setText(model.mTime);
		HandleTrendsContent(context, viewHolder.content, model.mContent);
		// Must come after HandleTrendsContent, which sets LinkMovementMethod; this call replaces
		// it with the local method of TextViewFixTouchConsume for list rows.
		viewHolder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
				.getInstance());
		// Hidden on every bind, so this adapter never shows images, the forward block or the
		// forward count, whatever the model holds; the comment counter slot always shows a fixed
		// label.
		viewHolder.trendsImg.setVisibility(View.GONE);
		viewHolder.trendsImg2.setVisibility(View.GONE);
		viewHolder.trendsImg3.setVisibility(View.GONE);
		viewHolder.trendsImg4.setVisibility(View.GONE);
		viewHolder.forwardField.setVisibility(View.GONE);
		viewHolder.origin.setText(model.mOrigin);
		viewHolder.forwardTv.setVisibility(View.GONE);
		viewHolder.comentTv.setText("查看原文");

		// A new listener is set on every bind, replacing the one from the row's previous item, and
		// it captures this model so the tap opens the right user.
		viewHolder.headField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (model.mUser != null) {
					UserHomePageActivity.lauchSelf(context, model.mUser.mUid,
							model.mUser.mNickname);
				} else {
					Toast.makeText(context, "用户数据为空", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	public static class ViewHolder {
		FrameLayout headField = null;
		ImageView headImg = null;
		TextView nickName = null;
		TextView time = null;
		TextViewFixTouchConsume content = null;
		ImageView trendsImg = null;
		ImageView trendsImg2 = null;
		ImageView trendsImg3 = null;
		ImageView trendsImg4 = null;

		RelativeLayout contentField = null;

		RelativeLayout forwardField = null;
		TextViewFixTouchConsume fwdContent = null;
		ImageView fwdImg = null;
		TextView fwdFNumTv = null;
		TextView fwdCNumTv = null;

		TextView origin = null;
		TextView forwardTv = null;
		TextView comentTv = null;
	}

	public static void HandleTrendsContent(final Context context,
			TextView tv, String content) {
		try {
		    String result = content;
			// Group 1 is the numeric uid and group 2 is the @name made of letters, marks, digits
			// or underscores. A tag with any other attribute, or a name with other characters,
			// does not match and stays as raw text.
			String reg = "<at\\s+uid=\"(\\d+)\">(@[\\p{L}\\p{M}\\p{N}_]+)</at>";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(result);

			LinkedList<String> idList = new LinkedList<String>();
			LinkedList<String> atList = new LinkedList<String>();
			LinkedList<Integer> posList = new LinkedList<Integer>();
			int removed = 0;
			// The matcher keeps scanning the original content, so start() is an index there;
			// subtracting the length already removed gives the name's index in the stripped text.
			// In the example the first tag starts at 3 and its removal drops 18 characters, so the
			// second tag at 30 maps to 12.
			while(matcher.find()){
				// String.replace swaps every copy of this exact tag, so an identical later tag is
				// already gone when it is found. The call then does nothing, while that tag's
				// position is still computed from the original text.
				result = result.replace(matcher.group(0), matcher.group(2));
				posList.add(matcher.start() - removed);
				removed += matcher.group(0).length() - matcher.group(2).length();
				idList.add(matcher.group(1));
				atList.add(matcher.group(2));
			}
			// Lets the ClickableSpans react to taps; setReplyViewData overrides it for list rows.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = result;
			// Cleared so the appends below build the text from scratch.
			tv.setText("");

			// index marks the end of the text already appended. Each mention goes where its own
			// tag stood, so a plain copy of the name before the tag stays text.
			int index = 0;
			for(int i = 0; i < atList.size(); i++){
				int len = atList.get(i).length();
				String id = idList.get(i);
				String nickname = atList.get(i);
				// Captures this mention's uid and name; a tap shows the uid in a toast and opens
				// that user's home page.
				ClickableSpan clickSpan = new ClickableSpan(){
			    		@Override
			    		public void onClick(View widget) {
			    		    Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
			    		    UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
			    		}

			    		@Override
						public void updateDrawState(TextPaint ds) {
							// Draws the name in a fixed opaque colour with no underline instead of
							// the default link look.
							ds.setColor(Color.argb(255, 255, 92, 124));
							ds.setUnderlineText(false);
						}
				};

				SpannableString spanText = new SpannableString(atList.get(i));
				spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				int sub = posList.get(i);
				// Appends the plain slice before this name, then the linked name. In the example
				// this gives "hi " then "@bob" with index 7, then " and " then "@al" with index
				// 15.
				tv.append(text.subSequence(index, sub));
				tv.append(spanText);
				index = sub + len;
			}

			// Adds whatever follows the last name, or the whole text when there were no mentions.
			tv.append(text.subSequence(index, text.length()));

			//convert the smileys to their actual images
			tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
		} catch (Exception e) {
			// A null content throws when the matcher is built, before the view is cleared. That
			// failure, like any other, only prints the trace and leaves the text as it stood.
			e.printStackTrace();
		}
	}

}
