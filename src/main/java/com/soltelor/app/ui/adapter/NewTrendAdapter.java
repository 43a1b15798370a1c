/*
 * Feeds trend posts to a list view, one row per post showing avatar, nickname, role mark, time,
 * mention-linked text, a photo grid, and like and comment controls. Callers change the backing
 * list with setList, addTrend or delete, and each of these calls notifyDataSetChanged. getView
 * then binds the model at a position into a DynamicViewHolder cached on the row. A like tap
 * updates the model and the row before the server call, and a comment tap goes to the
 * onTrendCommentListener given at construction. HandleTrendsContent is public and static and needs
 * only a context, a text view and the raw content.
 */
package com.soltelor.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.ImagePagerActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.ui3.onTrendCommentListener;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.LinkUtils;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.StringUtil;
import com.soltelor.app.view.customview.CommentCheckLayout;
import com.soltelor.app.ui.view.NoScrollGridView;
import com.soltelor.app.view.customview.PraiseCheckLayout;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewTrendAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater inflater = null;
	private ArrayList<TrendsModel> list = new ArrayList<TrendsModel>();
	onTrendCommentListener mTrendCommentListener = null;
	/**
	 * Group id that controls which users get a role mark. Nothing in this class changes it from 0,
	 * so getView takes the branch that marks every user by mUtype alone.
	 */
	private int mGid = 0;
	public NewTrendAdapter(Context context,onTrendCommentListener listener) {
		super();
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTrendCommentListener = listener;
	}

	/**
	 * With refresh true the old rows are dropped first. With refresh false the new items are
	 * appended, so loading page 2 after page 1 gives page 1 then page 2.
	 */
	public void setList(ArrayList<TrendsModel> list, boolean refresh) {
		if (refresh)
			this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Linear search by model id. Only the first match is removed, and an id that is not present
	 * leaves the list and view untouched.
	 */
	public void delete(int id) {
		for (int i = 0; i < getCount(); i++) {
			TrendsModel model = (TrendsModel) getItem(i);
			if (model.mId == id) {
				list.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Returns the live backing list, so callers that change it must call notifyDataSetChanged
	 * themselves.
	 */
	public ArrayList<TrendsModel> getList() {
		return this.list;
	}

	public void addTrend(TrendsModel model) {
		list.add(0, model);
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps the backing list reference without notifying, so the view keeps its old rows until
	 * something else triggers a refresh.
	 */
	public void ChangeListModel(ArrayList<TrendsModel> l){
		list = l;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the row position, not the model id, so it changes when rows are inserted or
	 * removed above.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no data the given convertView is returned unchanged, which may be null.
		if (list == null || list.size() == 0)
			return convertView;

		final TrendsModel model;

		final DynamicViewHolder dynamicViewHolder;

		// A new row is inflated only when no recycled view is offered, and its child views are
		// looked up once and kept in the tag.
		if (convertView == null) {
			dynamicViewHolder = new DynamicViewHolder();

			convertView = inflater.inflate(R.layout.item_dynamic_standard2,
					null);
			dynamicViewHolder.daynamic_user_head_img = (CircularImage) convertView
					.findViewById(R.id.daynamic_user_head_img);
			dynamicViewHolder.dynamic_leader_mark_img = (ImageView) convertView
					.findViewById(R.id.dynamic_leader_mark_img);
			dynamicViewHolder.dynamic_user_nickname = (TextView) convertView
					.findViewById(R.id.dynamic_user_nickname);

			dynamicViewHolder.dynamic_publish_time = (TextView) convertView
					.findViewById(R.id.dynamic_publish_time);

			dynamicViewHolder.dynamic_content = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.dynamic_content);

			dynamicViewHolder.dynamic_photo_layout = (NoScrollGridView) convertView
					.findViewById(R.id.dynamic_photo_layout);

			dynamicViewHolder.dynamic_praise = (PraiseCheckLayout) convertView.findViewById(R.id.dynamic_praise);
			dynamicViewHolder.dynamic_comment = (CommentCheckLayout)  convertView.findViewById(R.id.dynamic_comment);
			convertView.setTag(dynamicViewHolder);
		} else
			dynamicViewHolder = (DynamicViewHolder) convertView.getTag();

		// The list is non-empty here, so the modulo cannot divide by zero, and it keeps any
		// position inside the list.
		model = list.get(position % list.size());

		if (model != null) {

			// The grid gets one column per icon URL, while its cells and the pager are built from
			// mImgUrls.
			if (model.mIconUrls != null && model.mIconUrls.size() > 0) {
				dynamicViewHolder.dynamic_photo_layout
						.setNumColumns(model.mIconUrls.size());
				dynamicViewHolder.dynamic_photo_layout
						.setVisibility(View.VISIBLE);
				dynamicViewHolder.dynamic_photo_layout
						.setAdapter(new MyGridAdapter(model.mImgUrls
								.toArray(new String[] {}), mContext));
				// A tapped cell opens the image pager on the full mImgUrls array, starting at the
				// tapped index.
				dynamicViewHolder.dynamic_photo_layout
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ImagePagerActivity.launch(mContext,
										model.mImgUrls
												.toArray(new String[] {}),
										position);
							}
						});
			} else {
				dynamicViewHolder.dynamic_photo_layout.setVisibility(View.GONE);
			}

			if (model.mUser != null
					&& !TextUtils.isEmpty(model.mUser.mIconUrl)) {

				ImageLoader.getInstance().displayImage(model.mUser.mIconUrl,
						dynamicViewHolder.daynamic_user_head_img,
						soltelorApplication.userDefaultOptions);
				dynamicViewHolder.dynamic_user_nickname
						.setText(model.mUser.mNickname);
				// utype 1 and 2 pick the two mark images, and 0 clears the image with a
				// transparent drawable. With a non-zero mGid, users from another group have the
				// mark view hidden instead.
				if (mGid == 0) {
					if (model.mUser.mUtype == 1) {
						dynamicViewHolder.dynamic_leader_mark_img.setImageResource(R.drawable.teamer_markup);
					} else if (model.mUser.mUtype == 2) {
						dynamicViewHolder.dynamic_leader_mark_img.setImageResource(R.drawable.preteamer_markup);
					} else if (model.mUser.mUtype == 0) {
						dynamicViewHolder.dynamic_leader_mark_img.setImageDrawable(new ColorDrawable(0));
					}
				}else {
					if (model.mUser.gid == mGid) {
						if (model.mUser.mUtype == 1) {
							dynamicViewHolder.dynamic_leader_mark_img.setImageResource(R.drawable.teamer_markup);
						} else if (model.mUser.mUtype == 2) {
							dynamicViewHolder.dynamic_leader_mark_img.setImageResource(R.drawable.preteamer_markup);
						} else if (model.mUser.mUtype == 0) {
							dynamicViewHolder.dynamic_leader_mark_img.setImageDrawable(new ColorDrawable(0));
						}
					}else {
						dynamicViewHolder.dynamic_leader_mark_img.setVisibility(View.GONE);
					}
				}
			} else {
				// Without an icon URL, a null URI is passed so the loader applies the default
				// options for the avatar. The nickname is still shown if the user exists.
				ImageLoader.getInstance().displayImage(null,
						dynamicViewHolder.daynamic_user_head_img,
						soltelorApplication.userDefaultOptions);
				dynamicViewHolder.dynamic_user_nickname
						.setText(model.mUser != null ? model.mUser.mNickname : "");
			}
			dynamicViewHolder.dynamic_publish_time.setText(DateFormatUtil
					.getTime4TrendsList(model.mTime));

			// 处理内容
			HandleTrendsContent(mContext, dynamicViewHolder.dynamic_content,
					model.mContent);
			// This runs after HandleTrendsContent, so the local movement method replaces the
			// LinkMovementMethod set there.
			LinkUtils.SetLinkClickIntercept(dynamicViewHolder.dynamic_content);
			dynamicViewHolder.dynamic_content
					.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			
			//设置点击头像进入用户详情
			dynamicViewHolder.daynamic_user_head_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before leaving for the user page, a broadcast asks the listening screen to
					// hide its comment input.
					Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
					mContext.sendBroadcast(intent);
					if(model.mUser!=null) {
						UserHomePageActivity.lauchSelf(mContext,model.mUser.mUid, model.mUser
								.mNickname);
					}
					else {
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "用户数据为空", Toast.LENGTH_SHORT).show();
							}
						});

					}
				}
			});
			//处理赞
			HandlePraise(mContext, dynamicViewHolder.dynamic_praise, model);
			//处理评论
			HamdleComment(mContext,dynamicViewHolder.dynamic_comment,model);
		}

		return convertView;
	}

	/**
	 * Binds the like control from ispraise and pcount, and installs a tap handler that changes
	 * both in place before telling the server.
	 */
	private void HandlePraise(final Context context,final PraiseCheckLayout dynamic_praise,final TrendsModel model){
		if (context == null || dynamic_praise == null || model == null) {
			return;
		}
		//状态
		switch (model.ispraise) {
		case 0:
			dynamic_praise.setChecked(false);
			break;
		case 1:
			dynamic_praise.setChecked(true);
			break;

		// Values other than 0 and 1 keep whatever checked state the reused row already had.
		default:
			break;
		}
		//个数
		if(model.pcount>0){
			dynamic_praise.setText(""+model.pcount);
		}else{
			dynamic_praise.setText("赞");
		}
		//监听
		dynamic_praise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline taps only show a toast, and signed-out users are sent to login without
				// any change.
				if(!NetUtils.isNetworkAvailable(context)){
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
					return;
				}else{
					if (!soltelorApplication.getInstance().isLogin()) {
						ActivityLoginSelect.Launch(context);
					} else {
						// The toggle is optimistic: the checked state and count change locally
						// first.
						dynamic_praise.setChecked(!dynamic_praise.isChecked());
						if(dynamic_praise.isChecked()){
							model.ispraise = 1;
							model.pcount = model.pcount + 1;
							dynamic_praise.setText(""+model.pcount);
						}else{
							model.ispraise = 0;
							// For example, with pcount 1, un-liking leaves 0 and the text falls
							// back to the like label instead of "0".
							model.pcount = model.pcount -1;
							String text;
							if(model.pcount>0){
								text = ""+model.pcount;
							}else{
								text = "赞";
							}
							dynamic_praise.setText(""+text);
							model.ispraise = 0;
						}
						// No callback is passed, so the local change is not rolled back here if
						// the request fails.
						DynamicService.getInstance().praiseDynamic(context, model.mId,null);
					}
				}
			}
		});
		
	}
	
	/**
	 * Shows the reply count, or the comment label when the count is 0, and passes taps to the
	 * listener given to the constructor.
	 */
	private void HamdleComment(final Context context, CommentCheckLayout dynamic_comment, final TrendsModel model) {
		if (context == null || dynamic_comment == null || model == null) {
			return;
		}

		//个数
		String text = "";
			if(model.mRCount>0){
				text = ""+model.mRCount;
			}else{
				text = "评论";
			}

		dynamic_comment.setText(""+text);
		dynamic_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // With no listener, tapping comment does nothing.
                if(mTrendCommentListener!=null){
					mTrendCommentListener.showCommentInput(model);
				}
			}
		});
	}

	/**
	 * Replaces each mention tag in content with its plain nickname and makes that nickname a
	 * clickable span that opens the user's page. content must not be null, since it is passed
	 * straight to the matcher.
	 */
	public static void HandleTrendsContent(Context context, TextViewFixTouchConsume tv, String content) {
		String text = content;
		// Group 1 is the numeric uid and group 2 is the displayed name, which may not contain
		// angle brackets.
		String atreagex = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern p = null;
		p = Pattern.compile(atreagex);
		Matcher m = p.matcher(content);
		final LinkedList<String> atList = new LinkedList<String>();
		final LinkedList<String> idList = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		// For each tag, the start is recorded in the stripped text. removed is the number of
		// characters already cut by earlier tags, so the offset in the original text minus removed
		// gives the new position.
		while (m.find()) {
			text = text.replace(m.group(0), m.group(2));
			idList.add(m.group(1));
			atList.add(m.group(2));
			// For example, the tag uid 12 around "Ann" is 21 characters long, so removed grows by
			// 18. A second tag at original offset 30 then maps to 12 in the stripped text.
			posList.add(m.start() - removed);
			removed += m.group(0).length() - m.group(2).length();
		}

		// The text is cleared and rebuilt piece by piece, alternating plain slices of the stripped
		// text with nickname spans.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence charSequence = text;
		tv.setText("");
		SpannableString spanText;
		ClickableSpan clickSpan;

		int lastIndex = 0;

		for (int i = 0; i < atList.size(); i++) {
			final Context context2 = context;
			final int strLen = atList.get(i).length();
			final String id = idList.get(i);
			final String nickname = atList.get(i);
			clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Clicks act only when MainActivity.checkUserHasNickname passes. The uid is
					// digits by the pattern, so parseInt fails only past int range.
					if(MainActivity.checkUserHasNickname(context2)){
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context2.sendBroadcast(intent);
						Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context2.sendBroadcast(intent1);
						UserHomePageActivity.lauchSelf(context2, Integer.parseInt(id), nickname);

					}
					
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Mentions are drawn in a fixed opaque color with no underline.
					ds.setColor(Color.argb(0xFF, 0xFF, 0x56, 0x7C));
					ds.setUnderlineText(false); // 去掉下划线
				}
			};
			spanText = new SpannableString(atList.get(i));
			spanText.setSpan(clickSpan, 0, strLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// Each nickname is placed where its own tag stood, so an earlier plain copy of the
			// name stays plain. For example, "hi <at uid="12">Ann</at>!" becomes "hi Ann!", startIndex is 3, "hi " is
			// appended, then the "Ann" span, lastIndex becomes 6, and "!" is the tail.
			int startIndex = posList.get(i);

			tv.append(charSequence.subSequence(lastIndex, startIndex));
			tv.append(spanText);

			lastIndex = startIndex + strLen;

		}
		// Appends whatever follows the last mention, or the whole text if there was none.
		tv.append(charSequence.subSequence(lastIndex, charSequence.length()));

		// The smiley pass runs on the assembled text, so it sees the mention spans that were
		// already appended.
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));// 添加表情识别
	}

	/**
	 * Row view cache stored in each row's tag. Only the enclosing adapter can create it.
	 */
	public static class DynamicViewHolder {
		CircularImage daynamic_user_head_img;
		TextView dynamic_user_nickname;
		TextView dynamic_publish_time;
		TextViewFixTouchConsume dynamic_content;
		NoScrollGridView dynamic_photo_layout;
		ImageView dynamic_leader_mark_img;
		TextView tv_user_height,tv_user_weight_title,tv_user_weight,tv_user_age;
		LinearLayout dynamic_recordweight_and_newcommer;
		PraiseCheckLayout dynamic_praise;
		CommentCheckLayout dynamic_comment;

		private DynamicViewHolder() {}
	}
}
