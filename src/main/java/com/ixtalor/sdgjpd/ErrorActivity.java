/*
 * Shows an error layout whose image closes the page: onCreate inflates the layout and gives the
 * image a listener that finishes this activity.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 错误页面：网络不可用或数据加载失败时显示，点击图片关闭
 */
public class ErrorActivity extends Activity {

	private ImageView errorImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_activity);

		errorImage = (ImageView) findViewById(R.id.imgerror);
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
