/*
 * Shows a draggable floating button in its own window that snaps to the left or right screen edge
 * on release and, after a delay, slides half off that edge. It also rotates the button as a
 * loading spinner, and in GC mode its click opens a small menu with a charge button and a balance
 * query. Touches on the root move the window by changing mWmParams and passing it to
 * mWindowManager, while the shared Timer and the HTTP callbacks post messages to mTimerHandler,
 * which does the resulting view changes on the main looper. setParams must be called before the
 * first touch, and showLoaderAnim creates the Timer that timerForHide schedules on and that
 * cancelAnim expects to exist.
 */
package com.jalvotia.loginsdk.floatmenu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvotia.loginsdk.PYLoginSDKImp;
import com.jalvotia.loginsdk.third.ResourceUtils;
import com.jalvotia.paysdk.payment.PayWebActivity;
import com.jalvotia.utilsdk.Constants;
import com.jalvotia.utilsdk.HttpUtil;
import com.jalvotia.utilsdk.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatMenu extends FrameLayout implements View.OnTouchListener {

	private static final String TAG = "FloatMenu";
	/**
	 * Message codes handled by mTimerHandler: tuck the logo half off the edge, restore its full
	 * size, and show a fetched balance.
	 */
	private final int HANDLER_TYPE_HIDE_LOGO = 100;
	private final int HANDLER_TYPE_CANCEL_ANIM = 101;
	private final int HANDLER_TYPE_GET_GC = 102;
	/**
	 * Both are set up outside the constructor's view building; the same params object is edited in
	 * place and handed back to updateViewLayout on every move and snap.
	 */
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmParams;
	/**
	 * Finger position inside the view at ACTION_DOWN; subtracting it from the raw screen position
	 * keeps the same point of the view under the finger while dragging.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Which edge the button sits on; it starts from isGcFloat and is then set by the snap on each
	 * release.
	 */
	private boolean mIsRight;
	/**
	 * Arms the hide step: the HIDE_LOGO handler acts only while this is true and then clears it,
	 * so later ticks of the repeating task do nothing until a touch or timerForHide arms it again.
	 */
	private boolean isInitingLoader;
	/**
	 * While true, timerForHide refuses to schedule, so the button is never tucked away during the
	 * spinner.
	 */
	private boolean isActionLoading;

	private Timer mTimer;
	private TimerTask mTimerTask;

	private LinearLayout mFloatMenuLine;
	private LinearLayout mFloatGCCoin;
	private FrameLayout mFloatLogoFra;
	private ImageView mFloatLogoImv;
	private ImageView menuLineRight;
	private ImageView menuLineLeft;
	private ImageView gccoinRight;
	private ImageView gccoinLeft;
	private Button charge;
	private Button search;
	private TextView gccoinLabel;

	private boolean mDragging;
	private boolean mShowLoader = true;
	private Context mContext;

	/**
	 * 记录悬浮球是否显示
	 */
	private boolean isShowing = false;
	/**
	 * Allows only one balance request in flight; both HTTP callbacks set it back to true.
	 */
	private boolean isSearchEnd = true;

	/**
	 * isGcFloat picks the logo image, the click behaviour and the starting edge; the view is built
	 * before the screen size is read.
	 */
	public FloatMenu(Context context, boolean isGcFloat) {
		super(context);
		this.mContext = context;
		this.mIsRight = isGcFloat;
		addView(createView(context, isGcFloat));
		initWindowManager();
	}

	/**
	 * Replaces the logo frame's params with a new 40dp square and zero padding, which drops the
	 * params object that the hide step gave a negative margin and its padding.
	 */
	private void resetLogoSize() {
		FrameLayout.LayoutParams params = FloatMenuUtils.createLayoutParams(
				FloatMenuUtils.dp2Px(40, mContext),
				FloatMenuUtils.dp2Px(40, mContext));
		mFloatLogoFra.setLayoutParams(params);
		mFloatLogoFra.setPadding(0,0,0,0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch cancels the pending hide task and brings the logo back to full opacity before
		// the action is examined.
		removeTimerTask();
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY() ;
		mFloatLogoFra.setAlpha(1.0f);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			// Arms the hide so that the timer started on release can tuck the button again.
			isInitingLoader = true;
			resetLogoSize();
			mWmParams.alpha = 1.0f;
			mWindowManager.updateViewLayout(this, mWmParams);
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX();
			float moveY = event.getY();
			// A move counts as a drag once the finger has moved more than 3 px on either axis.
			// mDragging then stops the root click from toggling the menu.
			if (Math.abs(mTouchStartX - moveX) > 3f || Math.abs(mTouchStartY - moveY) > 3f) {
				mDragging = true;
				// Example: raw X 500 with a touch offset of 20 puts the window's x at 480.
				mWmParams.x = (int) (rawX - mTouchStartX);
				mWmParams.y = (int) (rawY - mTouchStartY);
				mWindowManager.updateViewLayout(this, mWmParams);
				mFloatMenuLine.setVisibility(GONE);
				mFloatGCCoin.setVisibility(GONE);
				// Returning false lets the view's own touch handling run too, so the root click
				// listener still sees the gesture and uses mDragging to ignore drags.
				return false;
			} else {
				return false;
			}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps to the nearer half: on a 1080 px wide screen x = 600 goes to 1080 and the
			// right edge, while x = 300 goes to 0 and the left edge.
			if (mWmParams.x >= mScreenWidth / 2) {
				mWmParams.x = mScreenWidth;
				mIsRight = true;
			} else if (mWmParams.x < mScreenWidth / 2) {
				mIsRight = false;
				mWmParams.x = 0;
			}
			refreshFloatMenu(mIsRight);
			mWindowManager.updateViewLayout(this, mWmParams);
			mTouchStartX = mTouchStartY = 0;
			// Starts the delay after which the released button is tucked half off its edge.
			timerForHide();
			break;
		}
		return false;
	}

	/**
	 * Cancels only the task; the Timer itself is kept for later scheduling.
	 */
	private void removeTimerTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	

	/**
	 * Runs on the main looper so that work started on the Timer thread or in HTTP callbacks can
	 * change views.
	 */
	final Handler mTimerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == HANDLER_TYPE_HIDE_LOGO) {
				if (isInitingLoader) {
					
					isInitingLoader = false;
					mShowLoader = false;
					FrameLayout.LayoutParams paramsLogo = (FrameLayout.LayoutParams) mFloatLogoFra
							.getLayoutParams();
					// Example: a 120 px wide logo frame gets a margin of -60 on its edge side, so
					// half of it lies beyond the window edge.
					int w = paramsLogo.width / 2;
					if (mIsRight) {
						if (paramsLogo.rightMargin <= 0) {
							mFloatLogoFra.setPadding(16, 0, 0, 16);
							paramsLogo.setMargins(0, 0, -w, 0);
							mFloatLogoFra.setAlpha(0.5f);
							mFloatLogoFra.setLayoutParams(paramsLogo);
						}
					} else {
						if (paramsLogo.leftMargin >= 0) {
							mFloatLogoFra.setPadding(0, 0, 16, 16);
							paramsLogo.setMargins(-w, 0, 0, 0);
							mFloatLogoFra.setAlpha(0.5f);
							mFloatLogoFra.setLayoutParams(paramsLogo);
						}
					}
					refreshFloatMenu(mIsRight);
					mFloatMenuLine.setVisibility(GONE);
					mFloatGCCoin.setVisibility(GONE);
				}
			}else if (msg.what == HANDLER_TYPE_CANCEL_ANIM) {
				// Runs three seconds after cancelAnim and restores the full 40dp logo.
				resetLogoSize();
				mShowLoader = false;
			}else if (msg.what == HANDLER_TYPE_GET_GC) {
				String gcvalue = (String) msg.obj;
				// Example: a balance of "12.5" is shown as "12.5 GC", and the balance panel takes
				// the menu line's place.
				gccoinLabel.setText(gcvalue+" GC");
				mFloatMenuLine.setVisibility(GONE);
				mFloatGCCoin.setVisibility(VISIBLE);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Replaces any pending task with one that first fires after 2000 ms and then every 3000 ms,
	 * posting HIDE_LOGO each time; only the first tick after arming tucks the logo.
	 */
	private void timerForHide() {

		if (isActionLoading) {
			Log.e(TAG, "加载动画正在执行,不能启动隐藏悬浮的定时器");
			return;
		}
		
		isInitingLoader = true;
		if (mTimerTask != null) {
			try {
				mTimerTask.cancel();
				mTimerTask = null;
			} catch (Exception e) {
			}
		}

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = mTimerHandler.obtainMessage();
				msg.what = HANDLER_TYPE_HIDE_LOGO;
				mTimerHandler.sendMessage(msg);
			}
		};

		// isInitingLoader was just set, so this depends on mTimer, which is null until
		// showLoaderAnim runs; before that the task is built but never scheduled.
		if (isInitingLoader && mTimer != null) {
			mTimer.schedule(mTimerTask, 2000, 3000);
		}
	}

	/**
	 * Reads the screen size once at construction; the width is the snap threshold and the
	 * right-edge x.
	 */
	private void initWindowManager() {
		mWindowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

	}

	/**
	 * The same object is updated in place on every drag and snap.
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mWmParams = params;
	}

	public void setIsShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	@SuppressLint("NewApi")
	private View createView(Context context, final boolean isGcFloat) {
		View root = View.inflate(context,ResourceUtils.getLayoutId(mContext, "jalvotia_float_menu"),null);
		
		FrameLayout jalvotiaGameMenu = root.findViewById(ResourceUtils.getId(mContext, "jalvotiaGameMenu"));
		
		mFloatMenuLine = root.findViewById(ResourceUtils.getId(mContext, "jalvotiaGameMenuLine"));
		mFloatGCCoin = root.findViewById(ResourceUtils.getId(mContext, "jalvotiaGCCoin"));
		mFloatLogoFra = root.findViewById(ResourceUtils.getId(mContext, "jalvotiaGameFra"));
		mFloatLogoImv = root.findViewById(ResourceUtils.getId(mContext, "jalvotiaGameLogo"));
		// 根据当前的logo显示判断

		if (isGcFloat) {
			mFloatLogoImv.setImageResource(ResourceUtils.getDrawableId(mContext, "jalvotia_image_float_logo_gc"));
		}

		menuLineRight = jalvotiaGameMenu.findViewById(ResourceUtils.getId(mContext, "jalvotiaGameMenuLine_imgRight"));
		menuLineLeft = jalvotiaGameMenu.findViewById(ResourceUtils.getId(mContext, "jalvotiaGameMenuLine_imgLeft"));
		gccoinRight = jalvotiaGameMenu.findViewById(ResourceUtils.getId(mContext, "jalvotiaGCCoin_imgRight"));
		gccoinLeft = jalvotiaGameMenu.findViewById(ResourceUtils.getId(mContext, "jalvotiaGCCoin_imgLeft"));
		charge = jalvotiaGameMenu.findViewById(ResourceUtils.getId(mContext, "jalvotiaGameMenuLine_btn_charge"));
		search = jalvotiaGameMenu.findViewById(ResourceUtils.getId(mContext, "jalvotiaGameMenuLine_btn_serch"));
		gccoinLabel = jalvotiaGameMenu.findViewById(ResourceUtils.getId(mContext, "jalvotiaGCCoin_lable"));

		// Clipping is turned off down the chain so the half-shifted logo and the side panels are
		// not cut at their parents' bounds.
		mFloatLogoFra.setClipChildren(false);
		mFloatLogoFra.setClipToPadding(false);
		jalvotiaGameMenu.setClipChildren(false);
		jalvotiaGameMenu.setClipToPadding(false);
		mFloatMenuLine.setClipChildren(false);
		mFloatMenuLine.setClipToPadding(false);
		mFloatGCCoin.setClipChildren(false);
		mFloatGCCoin.setClipToPadding(false);
		// One root receives both listeners; onTouch always returns false, so clicks still arrive
		// after the touch handling.
		root.setOnTouchListener(this);
		root.setOnClickListener(new OnClickListener() {
			@SuppressLint("RtlHardcoded")
			@Override
			public void onClick(View v) {
				Log.e(TAG, "ONCLICK");
				// In GC mode a click cycles: a visible menu line is hidden, else a visible balance
				// panel is hidden, else the menu line is shown; clicks that ended a drag are
				// ignored. Otherwise a click calls the SDK's bind.
				if (isGcFloat) {
					if (!mDragging) {
						if (mFloatMenuLine.getVisibility() == VISIBLE) {
							mFloatMenuLine.setVisibility(GONE);
						} else if (mFloatGCCoin.getVisibility() == VISIBLE) {
							mFloatGCCoin.setVisibility(GONE);
						} else {
							mFloatMenuLine.setVisibility(VISIBLE);
						}
					}
				} else {
					PYLoginSDKImp.getInstance().bind();
				}
			}
		});

		charge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map is only logged; the request itself sends appId, accountId and token as
				// query parameters in the URL.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("appId", PYLoginSDKImp.getInstance().getAppId());
				params.put("accountId", PYLoginSDKImp.getInstance().getUserInfo().getAccountId());
				Log.d(TAG, "getweb param " + params);
				
				String url = Constants.GETWEB_CHARGE_URL + "?" + "appId=" + PYLoginSDKImp.getInstance().getAppId() + "&accountId=" + PYLoginSDKImp.getInstance().getUserInfo().getAccountId() + "&token=" + PYLoginSDKImp.getInstance().getUserInfo().getToken();
				HttpUtil.getInstance(context).get(url, new HttpUtil.HttpCallback() {
	    			@Override
				    public void onComplete(String result) {
						LogUtil.d(TAG, "getweb response " + result);				
						try {	                    				
							JSONObject response = new JSONObject(result);
		                    String resultCode = response.getString("resultCode");
		                    String message = response.getString("message");
		                 
			                // Only a resultCode of "200" opens PayWebActivity with the returned
			                // url; any other code or a JSON parse error is only logged.
			                if ("200".equals(resultCode)) {
			                	JSONObject data = response.getJSONObject("data");
			                    String url = data.getString("url");
			                    Intent intent=new Intent();
					            intent.putExtra("url", url);
					            intent.setClass(mContext, PayWebActivity.class);
					            mContext.startActivity(intent);
		                    } else {
		                    	Log.d(TAG, "getweb fail " + message);
		                    }
						} catch (JSONException e) {
							e.printStackTrace();	                    	
							Log.d(TAG, "getweb fail " + e.getMessage());
						}
				    }
				    
				    @Override
					public void onError(String error) {
				        Log.e(TAG, "getweb onError " + error);
				    }
				});
			}
		});


		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap while a request is pending does nothing.
				if(isSearchEnd) {
					isSearchEnd = false;
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("appId", PYLoginSDKImp.getInstance().getAppId());
					params.put("accountId", PYLoginSDKImp.getInstance().getUserInfo().getAccountId());
					Log.d(TAG, "getGC param " + params);
					String url = Constants.GETGC_URL + "?" + "appId=" + PYLoginSDKImp.getInstance().getAppId() + "&accountId=" + PYLoginSDKImp.getInstance().getUserInfo().getAccountId() + "&token=" + PYLoginSDKImp.getInstance().getUserInfo().getToken();
					HttpUtil.getInstance(context).get(url, new HttpUtil.HttpCallback() {
		    			@Override
					    public void onComplete(String result) {
							LogUtil.d(TAG, "getGC response " + result);				
							try {	                    				
								JSONObject response = new JSONObject(result);
			                    String resultCode = response.getString("resultCode");
			                    String message = response.getString("message");
			                 
				                if ("200".equals(resultCode)) {
				                	JSONObject data = response.getJSONObject("data");
				                    String gcBalance = data.getString("gcBalance");
				                    
				                    // The balance goes through the handler so the label and panel
				                    // change on the main looper.
				                    Message msg = mTimerHandler.obtainMessage();
									msg.what = HANDLER_TYPE_GET_GC;
									msg.obj = gcBalance;
									mTimerHandler.sendMessage(msg);
									
			                    } else {
			                    	Log.d(TAG, "getGC fail " + message);
			                    }
							} catch (JSONException e) {
			                	e.printStackTrace();
			                	Log.d(TAG, "getGC fail " + e.getMessage());
							}
							// Reached after success, a non-200 code or a caught JSON error, so the
							// next tap can query again.
							isSearchEnd = true;
					    }
					    
					    @Override
						public void onError(String error) {
					        Log.e(TAG, "getGC onError " + error);
					        isSearchEnd = true;
					    }
					});
				}
			}
		});

		// Measuring with no limits gives the root its natural size before it is attached.
		root.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return root;
	}

	@SuppressLint("RtlHardcoded")
	private void refreshFloatMenu(boolean isRight) {
		if (isRight) {
			int line = FloatMenuUtils.dp2Px(40, getContext());
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatLogoImv
					.getLayoutParams();
			params.gravity = Gravity.RIGHT;
			mFloatLogoImv.setLayoutParams(params);

			FrameLayout.LayoutParams paramsLine = (FrameLayout.LayoutParams) mFloatMenuLine
					.getLayoutParams();
			paramsLine.rightMargin = line;
			mFloatMenuLine.setLayoutParams(paramsLine);

			menuLineRight.setVisibility(GONE);
			menuLineLeft.setVisibility(VISIBLE);

			FrameLayout.LayoutParams paramsGC = (FrameLayout.LayoutParams) mFloatGCCoin
					.getLayoutParams();
			paramsGC.rightMargin = line;
			mFloatGCCoin.setLayoutParams(paramsGC);

			gccoinRight.setVisibility(GONE);
			gccoinLeft.setVisibility(VISIBLE);

			FrameLayout.LayoutParams paramsLogoFra = (FrameLayout.LayoutParams) mFloatLogoFra
					.getLayoutParams();
			paramsLogoFra.gravity = Gravity.RIGHT;
			mFloatLogoFra.setLayoutParams(paramsLogoFra);
		} else {
			int line = FloatMenuUtils.dp2Px(40, getContext());

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatLogoImv
					.getLayoutParams();
			params.gravity = Gravity.LEFT;
			mFloatLogoImv.setLayoutParams(params);

			FrameLayout.LayoutParams paramsLine = (FrameLayout.LayoutParams) mFloatMenuLine
					.getLayoutParams();
			paramsLine.leftMargin = line;
			mFloatMenuLine.setLayoutParams(paramsLine);

			menuLineLeft.setVisibility(GONE);
			menuLineRight.setVisibility(VISIBLE);

			FrameLayout.LayoutParams paramsGC = (FrameLayout.LayoutParams) mFloatGCCoin
					.getLayoutParams();
			paramsGC.leftMargin = line;
			mFloatGCCoin.setLayoutParams(paramsGC);

			gccoinRight.setVisibility(VISIBLE);
			gccoinLeft.setVisibility(GONE);

			FrameLayout.LayoutParams paramsLogoFra = (FrameLayout.LayoutParams) mFloatLogoFra
					.getLayoutParams();
			paramsLogoFra.gravity = Gravity.LEFT;
			mFloatLogoFra.setLayoutParams(paramsLogoFra);
		}
	}

	/**
	 * 显示悬浮球并启动自动隐藏定时器
	 */
	public void showLoaderAnim() {
		// The Timer is created on the first call and kept; cancelAnim and timerForHide schedule on it.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		// The menu panels start hidden each time the button is shown.
		mShowLoader = true;
		refreshFloatMenu(mIsRight);
		mFloatMenuLine.setVisibility(GONE);
		mFloatGCCoin.setVisibility(GONE);
		this.setVisibility(VISIBLE);

		isInitingLoader = true;

		resetLogoSize();

		// Starts the 2 s delay before the first tuck, as long as no spinner is running.
		timerForHide();
	}

	/**
	 * 标记加载中并停止隐藏定时器，构建旋转动画
	 */
	public void startLoaderAnim() {
		resetLogoSize();
		// Keeps timerForHide from rearming until stopLoaderAnim, including the call made when a
		// drag is released.
		isActionLoading = true;
		removeTimerTask();
		// One full turn every 800 ms around the logo's centre, restarting forever until
		// clearAnimation.
		RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(800);
		rotate.setRepeatMode(Animation.RESTART);
		mFloatLogoImv.startAnimation(rotate);
	}

	/**
	 * 更换悬浮球 logo 图片
	 */
	public void changeLogo(int id, int type, int index) {

		mFloatLogoImv.setImageResource(id);
	}

	/**
	 * 结束加载，重新启动隐藏定时器
	 */
	public void stopLoaderAnim() {
		isActionLoading = false;
		mFloatLogoImv.clearAnimation();
		// Rearms the hide, since startLoaderAnim removed the pending task.
		timerForHide();

	}

	/**
	 * Schedules a one-shot task after 3000 ms that posts CANCEL_ANIM; it is not stored in
	 * mTimerTask, so removeTimerTask does not cancel it.
	 */
	public void cancelAnim() {
		mShowLoader = false;
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimerHandler.sendEmptyMessage(HANDLER_TYPE_CANCEL_ANIM);
			}
		}, 3000);
	}

}
