/*
 * Plays a recorded MP3 and animates an icon while it plays. onFinishInflate finds the image and
 * seconds label, setpath supplies the file, and startplay creates an MP3Player, starts it and
 * loops the icon animation. Playback ending, stopplay or onpause_stop resets the icon to a static
 * frame and marks the state stopped; natural completion and onpause_stop also notify the listener.
 * The view must be inflated and a path set before startplay, and stopplay expects a player already
 * created by startplay.
 */
package org.lanvavo.college.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Player;

import java.io.IOException;

import org.lanvavo.college.R;

/**
 * 
 * @Description 播放录音的view
 */
public class RecodePlayView2 extends LinearLayout {

	public static final int STATE_INIT = 1;

	public static final int STATE_PLAY = 2;
	public static final int STATE_PLAY_PAUSE = 3;
	public static final int STATE_PLAY_STOP = 4;

	/**
	 * Shares the value 1 with STATE_INIT, so a state of 1 reads as either.
	 */
	public static final int STATE_WAIT = 1;

	/**
	 * Length in milliseconds, taken from the player when playback starts.
	 */
	private int mTotalDuration;
	private TextView mseconds;
	private ImageView mrecode_img;
	private int timercount = 0;
	private AnimationDrawable animationdrawable;
	private MP3Player media;
	private Context mcontext;
	private String filepath;
	private int state = STATE_INIT;
	private OnCompletePlayListener listener;

	@SuppressWarnings({ "deprecation", "unused" })
	public void initview(String second) {
		mseconds.setText(second);
		mseconds.setTextColor(0xff464646);
	}

	public RecodePlayView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public RecodePlayView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public RecodePlayView2(Context context) {
		super(context);
		init(context, null);

	}

	@SuppressWarnings("unused")
	private void init(Context context, AttributeSet attrs) {
		mcontext = context;
	}

	public void setpath(String path) {
		this.filepath = path;
	}

	public void setcompltelisener(OnCompletePlayListener listener) {
		this.listener = listener;
	}

	public void setstate(int state) {
		this.state = state;
	}

	public int getstate() {
		return state;
	}

	/**
	 * Stops the player, halts the animation and shows the static icon frame; it does not notify
	 * the listener.
	 */
	public void stopplay() {// 停止播放
		state = STATE_PLAY_STOP;
		media.stop();
		if (animationdrawable != null) {
			animationdrawable.stop();
		}
		mrecode_img.setBackgroundResource(R.drawable.record_play_3);

	}

	/**
	 * Acts only while playing and then notifies the listener, just as natural completion does, so
	 * the owner can reset its UI.
	 */
	public void onpause_stop() {// 活动暂停时停止播放
		if (state == STATE_PLAY) {
			stopplay();
			if (listener != null) {
				listener.onComplete();
			}
		}
	}

	public void startplay() {// 开始播放

		// A null or empty path makes this a no-op.
		if (!isNull(filepath)) {
			// A new player is built only when none exists or the old one is idle; a playing one is
			// kept so the branch below can stop it.
			if (media == null || !media.isPlaying()) {
			media = new MP3Player(filepath, new MP3Player.OnCompleteListener() {

				@Override
				public void onComplete(MediaPlayer mp) {
					// Mirrors stopplay, then notifies the listener.
					state = STATE_PLAY_STOP;
					if (animationdrawable != null) {
						animationdrawable.stop();
					}
					mrecode_img.setBackgroundResource(R.drawable.record_play_3);
					Log.w("mlp", "Media onComplete");
					if (listener != null) {
						listener.onComplete();
					}

				}

			});
			}
			// If media.isPlaying() is true the player is stopped instead of started, so a second call while
			// playing acts as a toggle.
			if (!media.isPlaying()) {
				try {
					mTotalDuration = media.getDuration();// 获取音频文件的播放时长，以毫秒为单位,
					// 现在开始真正的为播放
					media.play();
					// 显示当前为正在播放状态

					state = STATE_PLAY;
					timercount = 0;
					refreshviews();
					mrecode_img.setBackgroundResource(R.drawable.recode_ani_play);
					// The background from recode_ani_play is cast to AnimationDrawable;
					// setOneShot(false) makes it loop, and stop before start restarts it from the
					// first frame.
					animationdrawable = (AnimationDrawable) mrecode_img.getBackground();
					animationdrawable.setOneShot(false);
					animationdrawable.stop();
					animationdrawable.start(); // 提示当前正在回放

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				media.stop();

			}
		}
	}

	private void refreshviews() { // 按照状态刷新view
		switch (state) {

		case STATE_PLAY: {

		}
			break;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views are null until this runs, so playback methods need inflation to have
		// finished.
		mrecode_img = (ImageView) findViewById(R.id.recode_img);
		mseconds = (TextView) findViewById(R.id.seconds);
		Log.w("mlp", "onFinishInflate ");

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}

	protected boolean isNull(String string) {
		return string == null || "".equals(string);
	}

	public interface OnCompletePlayListener {
		public void onComplete();
	}

}
