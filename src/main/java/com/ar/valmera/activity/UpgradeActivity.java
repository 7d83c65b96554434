/*
 * Shows the pending upgrade's title, size and feature text, and starts or cancels its download
 * through the Beta API. onCreate reports the current strategy task's status first, then wires the
 * buttons and registers one download listener, which onDestroy unregisters. Back and cancel both
 * call Beta.cancelDownload before finishing.
 */
package com.ar.valmera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ar.valmera.R;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

/**
 * Upgrade prompt filled from Beta.getUpgradeInfo(). Status updates from the listener registered in
 * onCreate are shown as toasts.
 */
public class UpgradeActivity extends Activity {
	private Button confirmButton;
	private Button cancelButton;
	private TextView sizeTextView;
	private TextView titleTextView;
	private TextView contentTextView;

	/**
	 * Unchecked cast where the assigned variable's type picks T. A view of a different class fails
	 * with ClassCastException at that assignment, not inside this method.
	 */
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Only statuses COMPLETE and DOWNLOADING produce a toast. INIT, PAUSED, DELETED, FAILED and
	 * anything else return without showing anything.
	 */
	public void showUpgradeMessage(DownloadTask task) {
		String msg;
		int duration;
        switch (task.getStatus()){
            case DownloadTask.INIT: return;
            case DownloadTask.COMPLETE:
                msg = "下载成功，开始安装";
                duration = Toast.LENGTH_LONG;
                break;
            case DownloadTask.DOWNLOADING:
                msg = "开始下载";
                duration = Toast.LENGTH_SHORT;
                break;
            case DownloadTask.PAUSED:
            case DownloadTask.DELETED:
            case DownloadTask.FAILED:
            default: return;
        }
		Toast.makeText(UpgradeActivity.this, msg, duration).show();
	};

	@Override
	public void onBackPressed() {
        // Back stops any running download before the screen closes.
        Beta.cancelDownload();
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		setContentView(R.layout.activity_upgrade);

		titleTextView = findView(R.id.title);
		contentTextView = findView(R.id.content);
		sizeTextView = findView(R.id.size_textView);
		cancelButton = findView(R.id.cancel);
		confirmButton = findView(R.id.confirm);

		// Reporting the strategy task first means a toast appears on opening when a download is
		// already running or finished.
		showUpgradeMessage(Beta.getStrategyTask());
		titleTextView.setText(Beta.getUpgradeInfo().title);
		// Appends to the label's existing layout text. fileSize is divided by 1024 twice and shown
		// with two decimals, so 5242880 becomes 5.00 M. String.format uses the default locale, so
		// the decimal separator follows the device.
		sizeTextView.setText(sizeTextView.getText().toString() + String.format("%.2f", Beta.getUpgradeInfo().fileSize/1024F/1024F  )+ " M");
		contentTextView.setText(Beta.getUpgradeInfo().newFeature);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadTask task = Beta.startDownload();
				showUpgradeMessage(task);
				// The screen closes only when the returned status is DOWNLOADING; any other result
				// keeps it open.
				if(task.getStatus() == DownloadTask.DOWNLOADING) finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Beta.cancelDownload();
				finish();
			}
		});
        // All three callbacks go through showUpgradeMessage, so only statuses 1 and 2 become
        // visible there; a failure also shows its error code and message.
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask task) {
                showUpgradeMessage(task);
            }

            @Override
            public void onCompleted(DownloadTask task) {
                showUpgradeMessage(task);
            }

            @Override
            public void onFailed(DownloadTask task, int errorCode, String errorMsg) {
                showUpgradeMessage(task);
                Toast.makeText(UpgradeActivity.this, "下载失败(" + errorCode + ")：" + errorMsg, Toast.LENGTH_LONG).show();
            }
        });
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the listener from showing toasts through this activity after it
        // is destroyed.
        Beta.unregisterDownloadListener();
    }

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
