package com.ar.valmera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ar.valmera.R;
import com.tencent.bugly.beta.a.b;
import com.tencent.bugly.beta.a.c;
import com.tencent.bugly.beta.a_2;

/**
 * Upgrade prompt filled from a_2.c(). Status updates from the listener registered in onCreate are
 * shown as toasts.
 */
public class UpgradeActivity extends Activity {
	private Button confirmButton;
	private Button cancelButton;
	private TextView sizeTextView;
	private TextView titleTextView;
	private TextView contentTextView;

	/**
	 * Unchecked cast: the type comes from the caller's assignment, so a wrong view type fails with
	 * ClassCastException there.
	 */
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	/**
	 * Only status values 1 and 2 produce a toast. Values 0, 3, 4, 5 and anything else return
	 * without showing anything.
	 */
	public void showUpgradeMessage(c upgradeInfo) {
		String msg;
		int duration;
        switch (upgradeInfo.i()){
            case 0: return;
            case 1:
                msg = "下载成功，开始安装";
                duration = Toast.LENGTH_LONG;
                break;
            case 2:
                msg = "开始下载";
                duration = Toast.LENGTH_SHORT;
                break;
            case 3:
            case 4:
            case 5:
            default: return;
        }
		Toast.makeText(UpgradeActivity.this, msg, duration).show();
	};

	@Override
	public void onBackPressed() {
        a_2.f();
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		setContentView(R.layout.activity_upgrade);

		titleTextView = findView(R.id.title);
		contentTextView = findView(R.id.content);
		sizeTextView = findView(R.id.size_textView);
		cancelButton = findView(R.id.cancel);
		confirmButton = findView(R.id.confirm);

		showUpgradeMessage(a_2.g());
		titleTextView.setText(a_2.c().b);
		// The size is divided by 1024 twice and appended to the label text from the layout;
		// 5242880 becomes "5.00 M". String.format uses the default locale, so the separator can be
		// a comma.
		sizeTextView.setText(sizeTextView.getText().toString() + String.format("%.2f", a_2.c().m/1024F/1024F  )+ " M");
		contentTextView.setText(a_2.c().c);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c upgradeInfo = a_2.e();
				showUpgradeMessage(upgradeInfo);
				// The screen closes only when the returned status is 2; any other result keeps it
				// open.
				if(upgradeInfo.i() == 2) finish();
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
                a_2.f();
				finish();
			}
		});
        // All three callbacks go through showUpgradeMessage, so only statuses 1 and 2 become
        // visible there; a failure also shows its error code and message.
        a_2.a(new b() {
            @Override
            public void a(c upgradeInfo) {
                showUpgradeMessage(upgradeInfo);
            }

            @Override
            public void b(c upgradeInfo) {
                showUpgradeMessage(upgradeInfo);
            }

            @Override
            public void a(c upgradeInfo, int errorCode, String errorMsg) {
                showUpgradeMessage(upgradeInfo);
                Toast.makeText(UpgradeActivity.this, "下载失败(" + errorCode + ")：" + errorMsg, Toast.LENGTH_LONG).show();
            }
        });
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        a_2.d();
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
