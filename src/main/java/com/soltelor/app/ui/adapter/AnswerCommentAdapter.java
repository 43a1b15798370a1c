/*
 * Binds a list of AnswerComment rows, each showing a nickname, the content and a formatted time,
 * and turns <at uid> tags in text into colored clickable nicknames. getView runs each comment's
 * content through HandleTrendsContent, which strips the tags, records where each nickname lands,
 * and rebuilds the text with one ClickableSpan per nickname that opens that user's home page.
 * setCommentList and CommentListGet form a second path for a Floor. Rows for its nested comments
 * are built inside a LinearLayout, reusing views cached on the layout's tag, and a load-more row
 * fetches the next page, appends it to the Floor and asks the adapter to redraw.
 */
package com.soltelor.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.bean.AnswerComment;
import com.soltelor.app.bean.Comment;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.ui.view.TextViewFixTouchConsume;
import com.soltelor.app.ui3.CommentInterface;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list itself rather than a copy; setData swaps the reference, so passing
	 * null would make getCount throw.
	 */
	private ArrayList<AnswerComment> mCommentArray = new ArrayList<AnswerComment>();
	private Context mContext;
	public CommentInterface commentInterface;
	public AnswerCommentAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Builds the same inflater as the one-argument constructor and also keeps commentInterface.
	 */
	public AnswerCommentAdapter(Context context, Topic topic, CommentInterface commentInterface){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.commentInterface = commentInterface;
	}
	
	/**
	 * Replaces the backing list by reference and asks attached views to rebind; later changes the
	 * caller makes to the same list appear after the next notifyDataSetChanged.
	 */
	public void setData(ArrayList<AnswerComment> comments) {
		mCommentArray = comments;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mCommentArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a fresh row is inflated and searched for its three views; a recycled row brings its
		// ViewHolder back from the tag, so every field below must be reset for the new position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_answer_comment, null);
			
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextViewFixTouchConsume) convertView.findViewById(R.id.content);
			holder.time = (TextView)  convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnswerComment item = mCommentArray.get(position);
		
		holder.name.setText(item.userNickname);
		
		// holder.content has the static type TextViewFixTouchConsume, so this call picks the first
		// HandleTrendsContent overload.
		HandleTrendsContent(mContext, holder.content, item.content);
		// Must come after HandleTrendsContent, which installs the stock LinkMovementMethod; this
		// line replaces it with the view's own movement method for link clicks.
		holder.content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		holder.time.setText(DateFormatUtil.getTime4TrendsList(item.createTime));
		
		return convertView;
	}
	
	/**
	 * Caches the three views of one item_answer_comment row and is stored as that row's tag.
	 */
	class ViewHolder {
		public TextView name;
		public TextViewFixTouchConsume content;
		public TextView time;
	}
	/**
	 * Cached as the tag of a floor's comment LinearLayout: one load-more view plus parallel lists
	 * in which commentTextviews.get(i) is the nickname TextView inside commentviews.get(i).
	 */
	public static class SubViewHolder {
		public View loadMore = null;
		public ArrayList<View> commentviews = new ArrayList<View>();
		public ArrayList<TextView> commentTextviews = new ArrayList<TextView>();
	}
	/**
	 * Fills rl with one row per comment of tm, adds a load-more row when tm.next is 1, and hides
	 * rl when tm has no comments. Row views persist between calls through the SubViewHolder on
	 * rl's tag. The first call inflates max(7, n) rows, e.g. 7 for 3 comments or 10 for 10, and
	 * later calls inflate only the shortfall.
	 */
	private void setCommentList(final Floor tm, LinearLayout rl) {
		// Detaching everything first means only the rows re-added below are shown, in comment
		// order.
		rl.removeAllViews();
		if (tm.comments.size() > 0) {
			SubViewHolder viewholder;
			View loadmore;
			Object holder = rl.getTag();
			if (holder != null) {
				viewholder = (SubViewHolder) holder;
				loadmore = viewholder.loadMore;
				ArrayList<View> commentviews = viewholder.commentviews;
				ArrayList<TextView> commentTextviews = viewholder.commentTextviews;
				// Grows the cache by the shortfall, e.g. 7 cached rows and 9 comments inflates 2
				// more; otherwise the surplus rows are marked GONE, counting back from the end.
				if (commentviews.size() < tm.comments.size()) {
					int more = tm.comments.size() - commentviews.size();
					for (int i = 0; i < more; i++) {
						View commentViewCache = mInflater.inflate(R.layout.group_trends_comment_item4list, null);
						TextView commentContainerCache = (TextView) commentViewCache.findViewById(R.id.group_trends_comment_items_nickname);
						commentviews.add(commentViewCache);
						commentTextviews.add(commentContainerCache);
					}
				} else {
					int less = commentviews.size() - tm.comments.size();
					for (int i = 0; i < less; i++) {
						commentviews.get(commentviews.size() - i- 1).setVisibility(View.GONE);
					}
				}
				viewholder.commentviews = commentviews;
				viewholder.commentTextviews = commentTextviews;
			} else {
				// First use of this layout: builds the load-more view and the row cache, then
				// stores the holder on rl so later calls reuse it.
				loadmore = mInflater.inflate(R.layout.group_trends_comment_loadmore, null);
				viewholder = new SubViewHolder();
				viewholder.loadMore = loadmore;
				int max = Math.max(7, tm.comments.size());
				for (int i = 0; i < max; i++) {
					View commentViewCache = mInflater.inflate(R.layout.group_trends_comment_item4list, null);
					TextView commentContainerCache = (TextView) commentViewCache.findViewById(R.id.group_trends_comment_items_nickname);
					viewholder.commentviews.add(commentViewCache);
					viewholder.commentTextviews.add(commentContainerCache);
				}
				rl.setTag(viewholder);
			}
			rl.setVisibility(View.VISIBLE);
			for (int i = 0; i < tm.comments.size(); i++) {
				final Comment comment2level = tm.comments.get(i);
				viewholder.commentviews.get(i).setVisibility(View.VISIBLE);
				View comment = viewholder.commentviews.get(i);
				TextView commentContainer = viewholder.commentTextviews.get(i);
				// A nonzero ruid marks a reply, so the text names both users as tags, e.g. ' <at
				// uid="1">A</at>回复 <at uid="2">B</at> :text'; otherwise it holds only the author
				// tag and the text. HandleTrendsContent turns both tag forms into clickable names.
				if (comment2level.ruid != 0) {
					String content = " <at uid=\"" + comment2level.user.uid + "\">" + comment2level.user.name + "</at>";

					content += "回复 <at uid=\"" + comment2level.ruid + "\">" + comment2level.rnickname + "</at>";

					content += " :" + comment2level.content;
					HandleTrendsContent(mContext, commentContainer, content);
				} else {
					String content = " <at uid=\"" + comment2level.user.uid + "\">" + comment2level.user.name + "</at>";

					content += " :" + comment2level.content;
					HandleTrendsContent(mContext, commentContainer, content);
				}
				rl.addView(comment);
				comment.setVisibility(View.VISIBLE);
				commentContainer.setVisibility(View.VISIBLE);

				// Tapping the row, not a name, broadcasts floor_comment_comment with this Comment
				// as data, but only when MainActivity.checkUserHasNickname passes. The listener is
				// set again on every fill so it carries the comment now shown.
				commentContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MainActivity.checkUserHasNickname(AnswerCommentAdapter.this.mContext)) {
							Intent intent = new Intent("floor_comment_comment");
							intent.putExtra("data", comment2level);
							mContext.sendBroadcast(intent);
						}
					}
				});
			}
			// The server's next flag, stored on tm, decides whether another page can be loaded;
			// any value other than 1 hides the row.
			if (1 == tm.next) {
				rl.addView(loadmore);
				loadmore.setVisibility(View.VISIBLE);
				// Reads the layout params that addView gave the row inside rl, so this must follow
				// addView; both margins are 10dp converted to pixels.
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) loadmore.getLayoutParams();
				ll.topMargin = StringUtil.dip2px(mContext, 10);
				ll.bottomMargin = StringUtil.dip2px(mContext, 10);
				loadmore.setLayoutParams(ll);
				// Re-enabled on every fill because the click below disables it, which blocks a
				// second request while one is in flight.
				loadmore.setEnabled(true);
				final View fLoader = loadmore;
				loadmore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fLoader.setEnabled(false);
						Toast.makeText(mContext, "加载更多", Toast.LENGTH_SHORT).show();
						CommentListGet(tm);
					}
				});
			} else {
				loadmore.setVisibility(View.GONE);
			}
		}
		// Runs even when the block above was skipped, so an empty floor ends with rl cleared and
		// GONE.
		if (tm.comments.size() > 0) {
			rl.setVisibility(View.VISIBLE);
		} else {
			rl.setVisibility(View.GONE);
		}

	}

	/**
	 * Requests the page after the last loaded comment of tm: startid is that comment's id, or 0
	 * when tm has no comments yet.
	 */
	private void CommentListGet(final Floor tm) {
		int startid = 0;
		if (tm.comments.size() > 0) {
			startid = tm.comments.get(tm.comments.size() - 1).id;
		}
		ApiClient.getCommentList(mContext, startid, tm.id, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ArrayList<Comment> comments = new ArrayList<Comment>();
				LogUtils.d("replylist:" + responseInfo.result);
				try {
					JSONObject root = new JSONObject(responseInfo.result);
					// A non-null string from dealwithError is a server error message, shown as a
					// toast, and tm is left unchanged.
					String e = ApiClient.dealwithError(root);
					if (e != null) {
						Toast.makeText(mContext, e, Toast.LENGTH_SHORT).show();
					} else {
						JSONArray array = root.optJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Comment comment = Comment.getData(object);
							comments.add(comment);
						}
						// next is updated before the append so the following fill decides on the
						// load-more row from this response; optInt gives 0 when the key is absent,
						// which hides the row.
						tm.next = root.optInt("next");
						tm.comments.addAll(comments);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("error:" + msg);
				// On failure tm keeps its comments and next flag; the adapter is still asked to
				// redraw.
				notifyDataSetChanged();
			}
		});
	}

	// Replaces <at uid="..."> tags with clickable nicknames that open the user's home page.
	public static void HandleTrendsContent(final Context context, TextViewFixTouchConsume tv, String content) {
		// Group 1 captures the uid digits and group 2 the nickname, which cannot contain '<' or
		// '>'; the optional space before '>' also accepts '<at uid="5" >'.
		String regex = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern compile = Pattern.compile(regex);
		Matcher matcher = compile.matcher(content);
		LinkedList<String> nicknames = new LinkedList<String>();
		LinkedList<String> tempArray = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		// The matcher scans the original string, so matcher.start() is an index from before any
		// tag was stripped. Subtracting removed, the characters dropped by earlier tags, gives the
		// index in the stripped text. E.g. in ' <at uid="5">Ann</at> :hi' the 20-character tag
		// starts at 1 and is stored as 1, it adds 17 to removed, and the text becomes ' Ann :hi'.
		while (matcher.find()) {
			content = content.replace(matcher.group(0), matcher.group(2));
			nicknames.add(matcher.group(1));
			tempArray.add(matcher.group(2));
			posList.add(matcher.start() - removed);
			removed += matcher.group(0).length() - matcher.group(2).length();
		}
		// ClickableSpan clicks reach onClick only when the view has a link movement method.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String text = content;
		tv.setText("");
		int index = 0;
		// Rebuilds the text piece by piece: the plain slice from index up to the nickname's
		// position, then the span, then index moves past the name. For ' Ann :hi' that appends '
		// ', then the span 'Ann', and after the loop ' :hi'.
		for (int i = 0; i < tempArray.size(); i++) {

			int len = tempArray.get(i).length();
			final String id = nicknames.get(i);
			final String nickname = tempArray.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// Clicks do nothing unless the user passes checkUserHasNickname; otherwise two
					// broadcasts go out before the user page opens. The uid parsed here comes from
					// group 1, which the pattern limits to digits.
					if (MainActivity.checkUserHasNickname(context)) {
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);

						Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(intent1);
						UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Draws names in an opaque pink without the default link underline.
					ds.setColor(Color.argb(255, 255, 135, 160));
					ds.setUnderlineText(false);
				}
			};

			SpannableString spanText = new SpannableString(tempArray.get(i));
			spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Each nickname is placed where its own tag stood, so an earlier plain copy of the
			// name stays plain and two identical nicknames get separate spans.
			int sub = posList.get(i);
			tv.append(text.subSequence(index, sub));
			tv.append(spanText);
			index = sub + len;
		}
		tv.append(text.subSequence(index, text.length()));
		// The assembled text, spans included, is passed to
		// StringUtil.getCharSequenceWithSmileyFromText with the view's text size, and the result
		// replaces the view's text.
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}
	/**
	 * Same steps as the TextViewFixTouchConsume overload, used for plain TextView rows such as
	 * those in setCommentList; the two bodies match line for line.
	 */
	public static void HandleTrendsContent(final Context context, TextView tv, String content) {
		String regex = "<at\\s+uid=\"(\\d+)\"\\s?>([^<>]*?)</at>";
		Pattern compile = Pattern.compile(regex);
		Matcher matcher = compile.matcher(content);
		LinkedList<String> nicknames = new LinkedList<String>();
		LinkedList<String> tempArray = new LinkedList<String>();
		LinkedList<Integer> posList = new LinkedList<Integer>();
		int removed = 0;
		while (matcher.find()) {
			content = content.replace(matcher.group(0), matcher.group(2));
			nicknames.add(matcher.group(1));
			tempArray.add(matcher.group(2));
			posList.add(matcher.start() - removed);
			removed += matcher.group(0).length() - matcher.group(2).length();
		}
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String text = content;
		tv.setText("");
		int index = 0;
		for (int i = 0; i < tempArray.size(); i++) {

			int len = tempArray.get(i).length();
			final String id = nicknames.get(i);
			final String nickname = tempArray.get(i);
			ClickableSpan clickSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					if (MainActivity.checkUserHasNickname(context)) {
						Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
						context.sendBroadcast(intent);

						Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_CANCEL_DELETE_COMMENT");
						context.sendBroadcast(intent1);
						UserHomePageActivity.lauchSelf(context, Integer.parseInt(id), nickname);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.argb(255, 255, 135, 160));
					ds.setUnderlineText(false);
				}
			};

			SpannableString spanText = new SpannableString(tempArray.get(i));
			spanText.setSpan(clickSpan, 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			int sub = posList.get(i);
			tv.append(text.subSequence(index, sub));
			tv.append(spanText);
			index = sub + len;
		}
		tv.append(text.subSequence(index, text.length()));
		tv.setText(StringUtil.getCharSequenceWithSmileyFromText(tv.getText(), context, tv.getTextSize()));
	}

}
