/*
 * Composes a comment or a repost for one post, whose id and mode come from the "ID" and "selected"
 * extras; the mode string also becomes the title. A TextWatcher caps the text at 140 units
 * measured by calculateLength and shows how many remain. The submit button shows a progress dialog
 * and calls submitPL or submitZH, which POST to the Weibo comments/create or statuses/repost
 * endpoints on the thread pool with the signed-in customer's access token. PLListener and
 * ZFListener close the dialog and toast the outcome; on success they notify CommonDoBack and
 * finish the activity.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.ErrorCodeBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.JsonUtil;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 评论和转发
 * 
 */
public class CommendRepostsActivity extends Activity implements View.OnClickListener {

	private ImageButton back;
	private ImageButton sure; // 提交
	private ImageButton select; // 同时转为评论
	private EditText medit; // 用户输入的评论和转发
	private TextView mtext; // 用于显示剩余百分的字数
	private TextView TitleName; // 用于显示标题
	private String accessToken;
	private String title; // 通过微博传过来的确定是评论还是转发给顶部的标题进行赋值
	private String id; // 微博传过来的ID
	private String SelectDate;
	/**
	 * Used only for reposts; it starts true, so by default the repost is sent with is_comment=1.
	 */
	private boolean selected; // 用于判断开与闭
	private LinearLayout comments_text; // 用于评论和转发是否显示
	private ProgressDialog progressDialog;
	private ErrorCodeBean plerror;
	private ErrorCodeBean zferror;
	private String comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentrepost);
		Intent intent = getIntent();
		id = intent.getStringExtra("ID"); // 微博的ID
		title = intent.getStringExtra("selected"); // 确定是评论还是转发
		accessToken = ApplicationHelper.getApplicationHelper().getCustomer()
				.getAccessToken();// 获得accessToken用于提交

		selected = true;
		SelectDate = title;// 确定传递的是评论还是转发

		back = (ImageButton) findViewById(R.id.commendRepost_back);
		sure = (ImageButton) findViewById(R.id.commendRepost_sure);
		select = (ImageButton) findViewById(R.id.commendRepost_select);
		medit = (EditText) findViewById(R.id.commendRepost_edit);
		mtext = (TextView) findViewById(R.id.commendRepost_zishu);
		TitleName = (TextView) findViewById(R.id.commendRepost_title);
		comments_text = (LinearLayout) findViewById(R.id.commendRepost_layout);

		medit.addTextChangedListener(mTextWatcher);
		medit.setSelection(medit.length());// 将光标移动到最后

		TitleName.setText(title);

		// In comment mode the "also comment" option row is hidden, since it only applies to
		// reposts.
		if (SelectDate.equals(getText(R.string.comment))) {
			// 去掉选择同时评论的框
			// 如果你选择的是评论那么那个选择框不显示
			comments_text.setVisibility(View.INVISIBLE);
		}
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
		select.setOnClickListener(this);

	}

	// 这里得到的字数
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			editStart = medit.getSelectionStart();
			editEnd = medit.getSelectionEnd();
			// The watcher is detached while editing, otherwise s.delete would call
			// afterTextChanged again from inside itself.
			medit.removeTextChangedListener(mTextWatcher);

			// 注意这里只能每次删除一个字符，如果设置成2，如果最后是汉字回删除2整除导致最后的非法字符删除不掉
			while (calculateLength(s.toString()) > 140) {
				// Each pass removes the character just before the cursor and moves both selection
				// ends back by one, so overflow typed or pasted at the cursor is trimmed from its
				// end.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			medit.setSelection(editStart);

			medit.addTextChangedListener(mTextWatcher);
			// Shows how many units remain out of 140.
			mtext.setText(String.valueOf(140
					- calculateLength(medit.getText().toString())));
		}
	};

	/**
	 * 计算分享内容的字数，一个汉字=两个英文字母 一个中文标点=两个英文标点 注意：不考虑emoji表情的情况
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = c.charAt(i);
			// Characters 1 to 126 count as half a unit and all others as one, e.g. "ab中" = 0.5 +
			// 0.5 + 1 = 2.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len += 1;
			}
		}
		// Math.round rounds halves up, so "a" (0.5) counts as 1 and "abc" (1.5) counts as 2.
		return Math.round(len);
	}

	// 数据提交给微博//评论
	private void submitPL() {
		comment = medit.getText().toString();
		// An empty comment only shows a toast, closes the dialog and sends no request.
		if (comment.length() == 0) {
			Toast.makeText(CommendRepostsActivity.this,
					R.string.comment_con_air,
					Toast.LENGTH_SHORT).show();
			progressDialog.cancel();
		} else {
			List<BasicNameValuePair> nameValue = new ArrayList<BasicNameValuePair>();
			nameValue.add(new BasicNameValuePair("access_token", accessToken));
			nameValue.add(new BasicNameValuePair("comment", comment));
			nameValue.add(new BasicNameValuePair("id", id));
			DoHttpRequest do_pl = new DoHttpRequest(
					DoHttpRequest.POST,
					"https://api.weibo.com/2/comments/create.json", nameValue,
					new PLListener());
			ThreadPoolUtils.execute(do_pl);
		}
	}

	// 数据提交给微博//转发
	private void submitZH() {
		// Unlike submitPL, this sends the current text as the status without checking for empty
		// input.
		comment = medit.getText().toString();
		List<BasicNameValuePair> nameValue = new ArrayList<BasicNameValuePair>();
		nameValue.add(new BasicNameValuePair("access_token", accessToken));
		nameValue.add(new BasicNameValuePair("id", id));
		nameValue.add(new BasicNameValuePair("status", comment));
		// is_comment follows the toggle state set in onClick.
		if (selected) {
			nameValue.add(new BasicNameValuePair("is_comment", "1"));// 同时发了评论是1
		} else {
			nameValue.add(new BasicNameValuePair("is_comment", "0"));// 没有同时发评论是0
		}
		
		DoHttpRequest do_zf = new DoHttpRequest(
				DoHttpRequest.POST, "https://api.weibo.com/2/statuses/repost.json", nameValue, new ZFListener());
		ThreadPoolUtils.execute(do_zf);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commendRepost_back:
			finish();
			break;
		case R.id.commendRepost_sure:
			// The mode string passed in decides whether submit sends a comment or a repost.
			if (SelectDate.equals(getText(R.string.comment))) {
				progressDialog = new ProgressDialog(
						CommendRepostsActivity.this);
				progressDialog
						.setMessage(getText(R.string.comment_sending)
								.toString());
				progressDialog.show();
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				submitPL();
			} else {
				progressDialog = new ProgressDialog(
						CommendRepostsActivity.this);
				progressDialog.setMessage(getText(R.string.forward_sending).toString());
				progressDialog.show();
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				submitZH();
			}
			break;
		case R.id.commendRepost_select:
			// Flips the "also comment" flag and swaps the icon: check1 means off and check2 means
			// on.
			if (selected) {
				select.setBackgroundResource(R.drawable.icon_zhuanfaweibo_check1);
				selected = false;
			} else {
				select.setBackgroundResource(R.drawable.icon_zhuanfaweibo_check2);
				selected = true;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 评论提交的返回
	 * 
	 */
	private class PLListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// A result of exactly "fail" is treated as a failed request; anything else is parsed
			// for an error.
			if (!result.equals("fail")) {
				plerror = new ErrorCodeBean();
				// 检测出错，出错将复制给Error bean
				try {
					// If parsing throws, the bean is set to null, and that is reported as a
					// comment failure.
					plerror = JsonUtil.getError(result);
				} catch (Exception e) {
					plerror = null;
				}
				progressDialog.cancel();
				if (plerror != null) {
					String error_code = plerror.getError_code();
					// A present error_code means the API rejected the comment; no error_code
					// counts as success.
					if (error_code != null) {
						Toast.makeText(CommendRepostsActivity.this,
								R.string.comment_fail,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CommendRepostsActivity.this, R.string.comment_success,
								Toast.LENGTH_SHORT).show();
						// On success CommonDoBack is notified before the activity closes.
						CommonDoBack.commitWeibo();
						CommendRepostsActivity.this.finish();
					}
				} else {
					Toast.makeText(
							CommendRepostsActivity.this, R.string.comment_fail,
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(
						CommendRepostsActivity.this, R.string.getcomment_list_fail,
						Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}
		}
	}

	/**
	 * 转发提交的返回
	 * 
	 */
	private class ZFListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// Same flow as PLListener, but with repost messages and CommonDoBack.transmitWeibo on
			// success.
			if (!result.equals("fail")) {
				zferror = new ErrorCodeBean();
				try {
					zferror = JsonUtil.getError(result);
				} catch (Exception e) {
					zferror = null;
				}
				progressDialog.cancel();
				if (zferror != null) {
					String error_code = zferror.getError_code();
					if (error_code != null) {
						Toast.makeText(CommendRepostsActivity.this,
								R.string.forward_fail,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CommendRepostsActivity.this, R.string.forward_success,
								Toast.LENGTH_SHORT).show();
						CommonDoBack.transmitWeibo();
						CommendRepostsActivity.this.finish();
					}
				} else {
					Toast.makeText(
							CommendRepostsActivity.this, R.string.forward_fail,
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(
						CommendRepostsActivity.this, R.string.getforward_list_fail,
						Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}
		}
	}
}
