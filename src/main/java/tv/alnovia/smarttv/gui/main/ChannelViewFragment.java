/*
 * Runs the channel player screen: it shows the selected channel's title, description and favorite
 * state, opens a video player for that channel's stream URL, and switches between a windowed
 * layout and an immersive full-screen one. A channel change goes through setChannel, which either
 * opens a player through showPlayer or first tears the current one down in hidePlayerImpl. Player,
 * ad and bandwidth events from the app event bus then update the menu, banners and preloader. The
 * flags mGoingToPlay, mPlayerStopping and mReadyToFullScreen carry the player's state between
 * these calls, and all view access goes through the ViewHolder built in onCreateView.
 */
package tv.alnovia.smarttv.gui.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

import tv.alnovia.smarttv.R;
import tv.alnovia.smarttv.ad.AdContext;
import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.event.AdReadyEvent;
import tv.alnovia.smarttv.framework.AppEventBus;
import tv.alnovia.smarttv.gui.event.MediaPlayerPausedEvent;
import tv.alnovia.smarttv.gui.event.MediaPlayerPlayingEvent;
import tv.alnovia.smarttv.gui.event.MediaPlayerStoppedEvent;
import tv.alnovia.smarttv.gui.impl.ExtendedFrameLayout;
import tv.alnovia.smarttv.gui.impl.ExtendedFrameLayout.OnDoubleTapListener;
import tv.alnovia.smarttv.gui.impl.ExtendedFrameLayout.OnResizeListener;
import tv.alnovia.smarttv.gui.impl.ExtendedFrameLayout.OnSingleTapListener;
import tv.alnovia.smarttv.gui.player.VideoPlayer;
import tv.alnovia.smarttv.gui.player.VideoPlayerController;
import tv.alnovia.smarttv.gui.player.VitamioVideoPlayerController;
import tv.alnovia.smarttv.net.ConnectivityManager2;
import tv.alnovia.smarttv.net.NetworkService;
import tv.alnovia.smarttv.net.event.BandwidthChangeEvent;
import tv.alnovia.smarttv.net.event.ConnectionErrorEvent;
import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.PlayBundle;
import tv.alnovia.smarttv.tv.Playlist;
import tv.alnovia.smarttv.tv.VideoFormat;
import tv.alnovia.smarttv.util.AppUtil;
import tv.alnovia.smarttv.util.SimpleLogger;

public class ChannelViewFragment extends Fragment 
{
	/**
	 * Window in milliseconds: a single tap that lands this soon after the system bars become
	 * visible again is handled as a double tap.
	 */
	private final static long DOUBLE_TAP_DIFF_TIME=500;
	private final static SimpleLogger sLogger =
		new SimpleLogger(ChannelViewFragment.class.getSimpleName());
	private final NetworkService mNetworkService;
	private final ImageLoader mImageLoader;
	private final PlayBundle mPlayBundle;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * fragment; it schedules mHidePlayerMenuTask.
	 */
	private final Handler mHandler;
	private ViewHolder mHolder;
	/**
	 * Non-null exactly while a player is shown, and isPlayerShown tests only this; hidePlayerImpl
	 * clears it before asking the controller to hide.
	 */
	private VideoPlayer mVideoPlayer;
	/**
	 * Assigned in onActivityCreated, so showPlayer and hidePlayerImpl depend on that lifecycle
	 * step having run.
	 */
	private VideoPlayerController mVideoPlayerController;
	private AdContext mAdContext;
	private Channel mChannel;
	/**
	 * Set when a channel is chosen and cleared by hidePlayer; showPlayer and onBandwidthChange
	 * open a player only while it is true.
	 */
	private boolean mGoingToPlay;
	/**
	 * True from hidePlayerImpl until the next showPlayer; it stops onBandwidthChange from opening
	 * a player during teardown.
	 */
	private boolean mPlayerStopping;
	private boolean mIsFullScreen;
	/**
	 * Set by the playing event and cleared when the player is hidden; fullScreenIn checks it as a
	 * precondition.
	 */
	private boolean mReadyToFullScreen;
	/**
	 * Reset to false each time showPlayer opens a new player, so zoom never carries over between
	 * channels.
	 */
	private boolean mZoomingEnabled;
	private boolean mRemoveAds;
	/**
	 * Wall-clock milliseconds of the last moment all system bars became visible; read by
	 * mSingleTapListener.
	 */
	private long mSystemUiShowTime;

	public ChannelViewFragment()
	{
		mNetworkService = NetworkService.getInstance();
		mImageLoader = NetworkService.getImageLoader();
		mPlayBundle = PlayBundle.getInstance();
		mHandler = new Handler();
	}
	
	/**
	 * Looks the fragment up by its fixed layout id; a null activity gives null rather than an
	 * exception.
	 */
	public static ChannelViewFragment getInstance(Activity activity)
	{
		return (activity != null) ? (ChannelViewFragment) activity
			.getFragmentManager().findFragmentById(R.id.package_channel_view_fragment)
			: null;
	}
	
	/**
	 * Chooses by the player's own playing state; the play/pause control's checked mark changes
	 * later, through the paused and playing events. mVideoPlayer must be non-null, which the click
	 * listener checks through isPlayerShown.
	 */
	public void playOrPauseVideo()
	{
		if (mVideoPlayer.isPlaying())
		{
			sLogger.i("Pause playing video");
			mVideoPlayer.pause();
		}
		else
		{
			sLogger.i("Resume playing video");
			mVideoPlayer.play();
		}
	}

	/**
	 * Fills the static and corner banners unless ads are removed. The event argument is never
	 * read, which lets onCreateView call this with null when the ad context is already ready.
	 */
	@SuppressWarnings("unused")
	@Subscribe
	public void onAdReady(final AdReadyEvent event)
	{
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		if (!mRemoveAds) {
			mAdContext.showMidRoll(AdPosition.PAGE_STATIC,
				inflater, mHolder.staticBanner);
			mAdContext.showMidRoll(AdPosition.PAGE_CORNER,
				inflater, mHolder.cornerBanner);
		}
	}
	
	/**
	 * A checked play/pause control means "not playing": stop and pause both check it, and only the
	 * playing event unchecks it.
	 */
	@SuppressWarnings("unused")
	@Subscribe
	public void onMediaPlayerStopped(final MediaPlayerStoppedEvent event)
	{
		mHolder.playOrPause.setChecked(true);
	}
	
	@SuppressWarnings("unused")
	@Subscribe
	public void onMediaPlayerPaused(final MediaPlayerPausedEvent event)
	{
		mHolder.playOrPause.setChecked(true);
	}
	
	/**
	 * Converts the dimension resource to pixels and sets the layout params again so the new margin
	 * takes effect; the view must sit in a RelativeLayout or the cast fails.
	 */
	private void updateBottomMargin(View view, int resId) {
		final RelativeLayout.LayoutParams layoutParams =
			(RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParams.bottomMargin = getResources().getDimensionPixelSize(resId);
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Playback has started: background and preloader go away, the menu appears at its windowed
	 * margin, full screen becomes allowed, and the video overlay ad is shown unless ads are
	 * removed.
	 */
	@SuppressWarnings("unused")
	@Subscribe
	public void onMediaPlayerPlaying(final MediaPlayerPlayingEvent event)
	{
		mReadyToFullScreen = true;
		mHolder.background.setVisibility(View.GONE);
		mHolder.preloader.setVisibility(View.GONE);
		mHolder.playerMenu.setVisibility(View.VISIBLE);
		mHolder.playOrPause.setChecked(false);
		updateBottomMargin(mHolder.playerMenu, R.dimen.playerMenu_marginWindow);
		if (!mRemoveAds) {
			mAdContext.showMidRoll(AdPosition.VIDEO_OVERLAY,
					getActivity().getLayoutInflater(), mHolder.videoBanner);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; listening itself is switched on in onResume and off
		// in onPause.
		AppEventBus.register(this, false);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AppEventBus.unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AppEventBus.startListening(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		AppEventBus.stopListening(this);
	}

	/**
	 * Leaving full screen by toggle always brings the player menu back.
	 */
	private void setFullOrUnFullScreen()
	{
		if (mIsFullScreen) {
			fullScreenOut(true);
		} else {
			fullScreenIn();
		}
	}
	
	/**
	 * Guava's checkState throws IllegalStateException if no playing event has arrived since the
	 * last player was hidden; the navigation drawer is closed as part of entering.
	 */
	private void fullScreenIn()
	{
		Preconditions.checkState(mReadyToFullScreen);
		hideViews();
		mIsFullScreen = true;
		mHolder.fullScreen.setChecked(true);
		MainActivity.getInstance(getActivity()).closeNavigationDrawer();
	}

	/**
	 * With showPlayerMenu false, the menu's visibility and bottom margin are left as they were.
	 */
	public void fullScreenOut(boolean showPlayerMenu)
	{
		showViews(showPlayerMenu);
		mIsFullScreen = false;
		mHolder.fullScreen.setChecked(false);
	}

	/**
	 * Hides the page chrome, the action bar and the channel list fragment, then sets the
	 * full-screen window flags. The menu gets the full-screen margin now, so a later temporary
	 * display places it correctly.
	 */
	private void hideViews()
	{
		mHolder.staticBanner.setVisibility(View.GONE);
		mHolder.descriptionChannel.setVisibility(View.GONE);
		getActivity().getActionBar().hide();
		mHolder.title.setVisibility(View.GONE);
		mHolder.playerMenu.setVisibility(View.GONE);
		setFullScreenToWindow();
		FragmentManager fragmentManager = getActivity().getFragmentManager();
		fragmentManager.beginTransaction().hide(
			fragmentManager.findFragmentById(R.id.package_channel_list_fragment)).commit();
		updateBottomMargin(mHolder.playerMenu, R.dimen.playerMenu_marginFullscreen);
	}

	/**
	 * Used on entry and again by mHidePlayerMenuTask, which hides the system bars that a tap
	 * brought back.
	 */
	private void setFullScreenToWindow() {
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideSystemUi();
	}
	
	/**
	 * Reverses hideViews. The static banner returns only when ads are allowed, and the channel
	 * list fragment is shown again only when AppUtil.isLessThan7In() returns false.
	 */
	private void showViews(boolean isShowPlayerMenu)
	{
		if (!mRemoveAds) {
			mHolder.staticBanner.setVisibility(View.VISIBLE);
		}
		mHolder.descriptionChannel.setVisibility(View.VISIBLE);
		mHolder.title.setVisibility(View.VISIBLE);
		if (!AppUtil.isLessThan7In()) {
			FragmentManager fragmentManager = getActivity().getFragmentManager();
			fragmentManager.beginTransaction().show(
				fragmentManager.findFragmentById(R.id.package_channel_list_fragment)).commit();
		}
		getActivity().getActionBar().show();
		getActivity().getWindow().clearFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		showSystemUi();
		if (isShowPlayerMenu) {
			mHolder.playerMenu.setVisibility(View.VISIBLE);
			updateBottomMargin(mHolder.playerMenu, R.dimen.playerMenu_marginWindow);
		}
	}
	
	/**
	 * Acts only in full screen with a non-default channel; the menu is hidden again by
	 * mHidePlayerMenuTask 2000 ms later.
	 */
	private void showPlayerMenuTemporarily() {
		if (mChannel != null && !mChannel.isDefault() && mIsFullScreen) {
			mHolder.playerMenu.setVisibility(View.VISIBLE);
			mHandler.postDelayed(mHidePlayerMenuTask, 2000);
		}
	}
	
	/**
	 * Starts from the player layout's current size and, with zoom on, lets the player's
	 * VideoFormat scale each dimension. Example: a 1280x720 layout with zoom off gives
	 * setVideoSize(1280, 720). Without a player it does nothing.
	 */
	public void updateVideoSize()
	{
		if (isPlayerShown())
		{
			int width = mHolder.playerLayout.getWidth();
			int height = mHolder.playerLayout.getHeight();
			
			if (mZoomingEnabled)
			{
				VideoFormat videoFormat = mVideoPlayer.getVideoFormat();
				
				width = videoFormat.makeZoomedWidth(width);
				height = videoFormat.makeZoomedHeight(height);
			}
			
			sLogger.i("Update video size: " + width + "x" + height);
			mVideoPlayer.setVideoSize(width, height);
		}
	}

	public boolean isPlayerShown()
	{
		return mVideoPlayer != null;
	}
	
	/**
	 * Opens a player that showPlayer held back while bandwidth was being detected, provided a
	 * channel is still wanted and no teardown is pending.
	 */
	@SuppressWarnings("unused")
	@Subscribe
	public void onBandwidthChange(BandwidthChangeEvent event)
	{	
		if (!isPlayerShown() && !mPlayerStopping && mGoingToPlay)
		{
			showPlayer();
		}
	}

	/**
	 * Throws if a player is already shown; with no channel, or mGoingToPlay false, nothing
	 * happens. The preloader and background appear, and play/pause is unchecked, even when
	 * bandwidth detection defers the open. The URL comes from PlayBundle for the current playlist,
	 * and the new player's format sets the button label before sizing is applied.
	 */
	public void showPlayer()
	{
		Preconditions.checkState(!isPlayerShown());
		if(mChannel != null)
		{
			mPlayerStopping = false;
			if (mGoingToPlay)
			{
				mHolder.preloader.setVisibility(View.VISIBLE);
				mHolder.background.setVisibility(View.VISIBLE);
				mHolder.playOrPause.setChecked(false);
				if (mNetworkService.isBandwidthDetecting())
					sLogger.i("Don't show player as bandwidth is detecting");
				else
				{
					sLogger.i("Show player");
					mZoomingEnabled = false;
					Playlist playlist =
						MainActivity.getInstance(getActivity()).getCurrentPlaylist();
					String url = mPlayBundle.getChannelLocation(playlist, mChannel);
					sLogger.i("Open player: " + url);
					mVideoPlayer = mVideoPlayerController.showPlayer(mHolder.player, url);
					mHolder.videoFormat.setText(mVideoPlayer.getVideoFormat().getStringId());
					updateVideoSize();
				}
			}
		}
	}

	/**
	 * mGoingToPlay is cleared first, so hidePlayerImpl leaves the preloader hidden; it is then
	 * hidden in every case.
	 */
	public void hidePlayer()
	{
		mGoingToPlay = false;
		if (isPlayerShown())
			hidePlayerImpl();
		mHolder.preloader.setVisibility(View.GONE);
	}
	
	/**
	 * The player reference is dropped before the controller hides it, so isPlayerShown is already
	 * false during teardown while mPlayerStopping marks it underway. The preloader stays visible
	 * when another channel is waiting to play.
	 */
	private void hidePlayerImpl()
	{
		Preconditions.checkState(isPlayerShown());
		sLogger.i("Start hiding player");
		mReadyToFullScreen = false;
		mPlayerStopping = true;
		mVideoPlayer = null;
		mHolder.background.setVisibility(View.VISIBLE);
		mHolder.playerMenu.setVisibility(View.GONE);
		if (mGoingToPlay) {
			mHolder.preloader.setVisibility(View.VISIBLE);
		}
		mVideoPlayerController.hidePlayer();
	}

	public void setChannel(Channel channel)
	{
		setChannel(channel, false);
	}

	/**
	 * Applies to all three banners at once, and through mRemoveAds to later ad events and to
	 * showViews.
	 */
	public void removeAds(boolean value) {
		mRemoveAds = value;
		mHolder.staticBanner.setVisibility(value ? View.GONE : View.VISIBLE);
		mHolder.cornerBanner.setVisibility(value ? View.GONE : View.VISIBLE);
		mHolder.videoBanner.setVisibility(value ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Without a connection it posts ConnectionErrorEvent and keeps the current channel. A
	 * different channel (compared by reference) or a restart stores it, refreshes the texts and
	 * tears down any shown player; when no player is shown, either of the last two branches calls
	 * showPlayer. Picking the same channel again only enters full screen, and only once playback
	 * has started.
	 */
	private void setChannel(Channel channel, boolean restart)
	{
		ConnectivityManager2 connectivityManager = ConnectivityManager2.getInstance();
		if (!connectivityManager.isConnected()) {
			AppEventBus.post(new ConnectionErrorEvent());
		} else if (restart || mChannel != channel) {
			mChannel = channel;
			invalidate();
			mGoingToPlay = true;
			if (isPlayerShown()) {
				hidePlayerImpl();
			} else if (!mPlayerStopping) {
				showPlayer();
			} else if (!isPlayerShown()) {
				showPlayer();
			}
		} else {
			if (mReadyToFullScreen && mChannel != null)
				fullScreenIn();
		}
	}

	/**
	 * No-op for a missing or default channel; otherwise replays the current channel through the
	 * restart path even though it is unchanged.
	 */
	public void restartChannel() {
		if (mChannel != null && !mChannel.isDefault()) {
			setChannel(mChannel, true);
		}
	}

	public Channel getChannel()
	{
		return mChannel;
	}
	
	/**
	 * Resets the texts, then fills them from the channel: the description is parsed as HTML, with
	 * a null description treated as empty. The background image always comes from the current
	 * playlist, and the zoom label goes back to its zoom text.
	 */
	public void invalidate()
	{
		Playlist playlist = MainActivity.getInstance(getActivity()).getCurrentPlaylist();		
		mHolder.background.setImageUrl(playlist.getBgImage(), mImageLoader);
		mHolder.zooming.setText(R.string.playerPanel_zoom);
		mHolder.description.setText("");
		mHolder.title.setText("");
		
		if (mChannel != null)
		{
			mHolder.title.setText(mChannel.getTitle());
			mHolder.description.setText(
				Html.fromHtml(Strings.nullToEmpty(mChannel.getDescription())));
			mHolder.addOrRemoveFavorite.setChecked(mPlayBundle.isFavorite(mChannel));
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The controller needs the activity, so it is created here rather than in the constructor.
		mVideoPlayerController = VitamioVideoPlayerController.newInstance(getActivity());
	}
	
	/**
	 * On API 14 and later, watches the decor view's system UI visibility to catch the moment the
	 * bars come back.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setOnSystemUiVisibilityChangeListener(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			View decorView = getActivity().getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// All system bars are visible again, usually after a user tap in immersive
					// mode. The time is kept so a quick following tap counts as a double tap.
					if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
						showPlayerMenuTemporarily();
						mSystemUiShowTime = System.currentTimeMillis();
					}
				}
			});
		}
	}
	
	/**
	 * Combines the flags; on versions older than JellyBean or KitKat the helpers contribute 0, so
	 * API 14-15 gets only low profile and hidden navigation.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void hideSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActivity().getWindow().getDecorView().setSystemUiVisibility( getSystemUiFlags_JellyBean()
					 | View.SYSTEM_UI_FLAG_LOW_PROFILE
					 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					 | getSystemUiFlags_Kitkat());
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private int getSystemUiFlags_JellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN) : 0;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private int getSystemUiFlags_Kitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void showSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Clearing every flag brings the status and navigation bars back.
			getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * Appends a blank child view to the window's decor view; each onCreateView call adds one more.
	 */
	private static void fixPlayerOverlay(Activity activity) {
		ViewGroup vg = (ViewGroup)activity.getWindow().getDecorView();
		View view = new View(activity);
		vg.addView(view);
	}

	/**
	 * Listeners are wired and mIsFullScreen reset before the texts are filled. mAdContext is
	 * assigned before onAdReady runs, because that handler reads it; banners are filled at once
	 * when ads are already ready.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		View v = inflater.inflate(R.layout.channel_view_fragment, container, false);
		mHolder = new ViewHolder(v);
		mHolder.playOrPause.setOnClickListener(mOnPlayPauseVideo);
		mHolder.addOrRemoveFavorite.setOnClickListener(mOnAddOrRemoveFavorite);
		mHolder.fullScreen.setOnClickListener(mOnFullScreenListener);
		mHolder.playerLayout.setOnResizeChangedListener(mOnResizeListener);
		setSingleAndDoubleListenerToPlayerLayout();
		mHolder.videoFormat.setOnClickListener(mOnClickVideoFormatListener);
		mHolder.zooming.setOnClickListener(mOnClickZooming);
		mHolder.description.setMovementMethod(LinkMovementMethod.getInstance());
		mIsFullScreen = false;
		invalidate();
		mAdContext = MainActivity.getInstance(getActivity()).getAdContext();
		if (mAdContext.isReady())
			onAdReady(null);

		fixPlayerOverlay(getActivity());
		setOnSystemUiVisibilityChangeListener();

		return v;
	}

	/**
	 * The touch listener hands every event to the layout's gesture detector and returns true,
	 * consuming it, so taps reach the fragment only as detector callbacks.
	 */
	private void setSingleAndDoubleListenerToPlayerLayout() {
		mHolder.playerLayout.setOnSingleTapListener(mSingleTapListener);
		mHolder.playerLayout.setOnDoubleTapListener(mOnDoubleTapListener);
		mHolder.playerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mHolder.playerLayout.getGestureDetector().onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * Does nothing when not in full screen; otherwise leaves it and shows the player menu.
	 */
	public void fullScreenOut() {
		if (mIsFullScreen)
			fullScreenOut(true);
	}

	/**
	 * Returns true when the back press was used to leave full screen, false when the caller should
	 * handle it.
	 */
	public boolean onBackPressed() {
		boolean result = false;
		if (mIsFullScreen) {
			result = true;
			fullScreenOut(true);
		}
		return result;
	}

	/**
	 * Toggles zoom only while a player exists; the label names the action the next click will
	 * take.
	 */
	private final OnClickListener mOnClickZooming = new OnClickListener() {
		@Override
		public void onClick(View view)
		{
			if (isPlayerShown())
			{
				mZoomingEnabled = !mZoomingEnabled;
				updateVideoSize();
								
				if (mZoomingEnabled)
					mHolder.zooming.setText(R.string.playerPanel_unzoom);
				else
					mHolder.zooming.setText(R.string.playerPanel_zoom);
			}
		}
	};
	
	private final OnClickListener mOnPlayPauseVideo = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (isPlayerShown())
				playOrPauseVideo();
		}
	};
	
	/**
	 * Default channels can't be favorites; the checked state is read back from PlayBundle after
	 * the change, not flipped locally.
	 */
	private final OnClickListener mOnAddOrRemoveFavorite = new OnClickListener() {

		@Override
		public void onClick(View v)
		{
			if (mChannel != null && !mChannel.isDefault())
			{
				if (mPlayBundle.isFavorite(mChannel))
					mPlayBundle.removeFavorite(mChannel);
				else
					mPlayBundle.addFavorite(mChannel);
				
				mHolder.addOrRemoveFavorite.setChecked(mPlayBundle.isFavorite(mChannel));
			}
		}
	};
	
	/**
	 * Like the double tap, it ignores clicks until playback has started.
	 */
	private final OnClickListener mOnFullScreenListener = new OnClickListener() {

		@Override
		public void onClick(View view)
		{
			if (mReadyToFullScreen)
				setFullOrUnFullScreen();
		}
	};
	
	private OnDoubleTapListener mOnDoubleTapListener = new OnDoubleTapListener() {
		
		@Override
		public void onDoubleTap() {
			if (mReadyToFullScreen) {
				setFullOrUnFullScreen();
			}
		}
	};
	
	/**
	 * Re-fits the video whenever the player layout changes size.
	 */
	private final OnResizeListener mOnResizeListener = new OnResizeListener() {

		@Override
		public void onResize()
		{
			if (isPlayerShown())
				updateVideoSize();
		}
	};

	/**
	 * Example: bars reappear at t=10000 ms and a tap comes at 10300; 300 < 500, so it counts as a
	 * double tap and toggles full screen. A tap at 10800 only shows the menu for two seconds.
	 */
	private OnSingleTapListener mSingleTapListener = new OnSingleTapListener() {
		@Override
		public void onSingleTap() {
			long afterFirstTap = System.currentTimeMillis() - mSystemUiShowTime;
			if (afterFirstTap < DOUBLE_TAP_DIFF_TIME) {
				mOnDoubleTapListener.onDoubleTap();
			} else {
				showPlayerMenuTemporarily();
			}
		}
	};

	/**
	 * Skips when full screen was left or the fragment is detached; otherwise hides the menu and
	 * the system bars again.
	 */
	private Runnable mHidePlayerMenuTask = new Runnable() {
		public void run() {
			if (mIsFullScreen && getActivity() != null) {
				mHolder.playerMenu.setVisibility(View.GONE);
				setFullScreenToWindow();
			}
		}
	};

	/**
	 * Reloads the current playlist's background image before showing or hiding it.
	 */
	public void setBannerVisibilty(boolean visibilty) {
		Playlist playlist = MainActivity.getInstance(getActivity()).getCurrentPlaylist();
		mHolder.background.setImageUrl(playlist.getBgImage(), mImageLoader);
		mHolder.background.setVisibility(visibilty ? View.VISIBLE : View.GONE);
	}

	/**
	 * Steps to the next VideoFormat, updates the label, applies the format and re-sizes the video;
	 * without a player it does nothing.
	 */
	private final View.OnClickListener mOnClickVideoFormatListener =
		new View.OnClickListener() 
		{
			@Override
			public void onClick(View button) 
			{
				if (isPlayerShown())
				{
					VideoFormat videoFormat = mVideoPlayer.getVideoFormat().next();
					mHolder.videoFormat.setText(videoFormat.getStringId());
					mVideoPlayer.setVideoFormat(videoFormat);
					updateVideoSize();
				}
			}
		};
	
	/**
	 * Looks up each view once per inflated layout; playerLayout is the same view as player, cast
	 * to ExtendedFrameLayout.
	 */
	private static class ViewHolder 
	{
		public final TextView title;
		public final TextView description;
		public final ViewGroup player;
		public final NetworkImageView background;
		public final CheckedTextView playOrPause;
		public final CheckedTextView addOrRemoveFavorite;
		public final CheckedTextView fullScreen;
		public final Button videoFormat;
		public final ViewGroup staticBanner;
		public final ViewGroup videoBanner;
		public final ViewGroup cornerBanner;
		public final View descriptionChannel;
		public final View playerMenu;
		public final ExtendedFrameLayout playerLayout;
		public final Button zooming;
		public final View preloader;
		
		private ViewHolder(View v) {
			title = (TextView)v.findViewById(R.id.channelTitle);
			description = (TextView)v.findViewById(R.id.channelDescription);
			player = (ViewGroup)v.findViewById(R.id.playerView);
			background = (NetworkImageView)v.findViewById(R.id.playerBackground);
			playOrPause = (CheckedTextView) v.findViewById(R.id.playVideo);
			addOrRemoveFavorite = (CheckedTextView) v.findViewById(R.id.addToFavorites);
			fullScreen = (CheckedTextView) v.findViewById(R.id.fullScreenVideo);
			staticBanner = (ViewGroup)v.findViewById(R.id.staticBanner);
			videoBanner = (ViewGroup)v.findViewById(R.id.videoBanner);
			cornerBanner = (ViewGroup)v.findViewById(R.id.cornerBanner);
			descriptionChannel = v.findViewById(R.id.ScrollDescriptionChannel);
			playerMenu = v.findViewById(R.id.player_menu);
			videoFormat = (Button)v.findViewById(R.id.videoFormat);
			playerLayout = (ExtendedFrameLayout)player;
			zooming = (Button)v.findViewById(R.id.zooming);
			preloader = v.findViewById(R.id.preloader);
		}
	}
}
