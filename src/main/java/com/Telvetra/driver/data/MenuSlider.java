/*
 * Builds a left-side sliding menu, attaches it to an Activity, looks up each row's layout, label
 * and icon in slide_lay1, and gives every label the regular DroidSans typeface from assets. All of
 * this runs from the constructor, which stores the context first because slidemenu and the font
 * helpers read mContext. The current screen is then found by comparing the context with static
 * fields of MyStatus, MeAct and OngoingAct. A match highlights that screen's row or stops the menu
 * from being dragged open over the content.
 */
package com.Telvetra.driver.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Telvetra.driver.MeAct;
import com.Telvetra.driver.MyStatus;
import com.Telvetra.driver.OngoingAct;
import com.Telvetra.driver.R;
import com.Telvetra.driver.slidemenu.SlidingMenu;

public class MenuSlider {

	private LinearLayout homelayout, profilelayout, managesaleslayout,
			targetlayout, helplayout, statisticslayout, assignedlayout,
			telllayout, upcominglayout, ongoinglayout, logoutlayout,
			mystatuslayout, otherdriverlayout;
	private TextView homeTextView, profileTextView, managesalesTextView,
			targetTextView, helpTextView, statisticsTextView, assignedTextView,
			tellTextView, upcomingTextView, ongoingTextView, logoutTextView,
			mystatusTextview, otherdriverTextview, taxihead;

	private TextView menu_txtacc;
	private ImageView homeImageView, profileImageView, managesalesImageView,
			targetImageView, helpImageView, statisticsImageView,
			assignedImageView, tellImageView, upcomingImageView,
			ongoingImageView, logoutImageView, mystatusImageView,
			otherdriverImageView;
	private SlidingMenu menu;

	/**
	 * _context must be an Activity, since slidemenu casts it for attachToActivity; the _menu
	 * argument is replaced by the new SlidingMenu that slidemenu builds.
	 */
	public MenuSlider(Context _context, SlidingMenu _menu) {
		mContext = _context;
		menu = _menu;
		slidemenu(mContext);
	}

	/**
	 * Each call reads the font file from assets again and overwrites tf, so tf holds the typeface
	 * from the latest call.
	 */
	public Typeface fontbold() {
		tf = Typeface.createFromAsset(mContext.getAssets(), fontbold);
		return tf;
	}

	public Typeface fontnormal() {
		tf = Typeface.createFromAsset(mContext.getAssets(), fontnormal);
		return tf;
	}

	/**
	 * Returns the configured menu and also keeps it in the menu field; the view lookups rely on
	 * setMenu having inflated slide_lay1 first, and an id missing from that layout gives null and
	 * fails at the setTypeface calls below.
	 */
	public SlidingMenu slidemenu(Context _context) {
		menu = new SlidingMenu(mContext);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffset(50);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity((Activity) _context,
				SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.slide_lay1);

		homelayout = (LinearLayout) menu.findViewById(R.id.menu_home);
		profilelayout = (LinearLayout) menu.findViewById(R.id.menu_me);
		managesaleslayout = (LinearLayout) menu
				.findViewById(R.id.manage_sales);
		targetlayout = (LinearLayout) menu.findViewById(R.id.menu_target);
		helplayout = (LinearLayout) menu.findViewById(R.id.menu_help);
		statisticslayout = (LinearLayout) menu
				.findViewById(R.id.menu_statistics);
		assignedlayout = (LinearLayout) menu
				.findViewById(R.id.menu_assignedtaxi);
		telllayout = (LinearLayout) menu.findViewById(R.id.menu_tellFrd);
		upcominglayout = (LinearLayout) menu.findViewById(R.id.menu_upgoing);
		ongoinglayout = (LinearLayout) menu.findViewById(R.id.menu_ongoing);
		logoutlayout = (LinearLayout) menu.findViewById(R.id.menu_logout);
		mystatuslayout = (LinearLayout) menu.findViewById(R.id.menu_mystatus);
		otherdriverlayout = (LinearLayout) menu
				.findViewById(R.id.menu_otherdiver);
		homeTextView = (TextView) menu.findViewById(R.id.menu_txthome);
		profileTextView = (TextView) menu.findViewById(R.id.menu_txtme);
		managesalesTextView = (TextView) menu
				.findViewById(R.id.menu_txtmanage_sales);
		targetTextView = (TextView) menu.findViewById(R.id.menu_txttarget);
		statisticsTextView = (TextView) menu
				.findViewById(R.id.menu_txtstatistics);
		assignedTextView = (TextView) menu.findViewById(R.id.menu_txtassign);
		tellTextView = (TextView) menu.findViewById(R.id.menu_txttellfrd);
		upcomingTextView = (TextView) menu.findViewById(R.id.menu_txtupcoming);
		logoutTextView = (TextView) menu.findViewById(R.id.menu_txtlogout);
		helpTextView = (TextView) menu.findViewById(R.id.menu_txthelp);
		ongoingTextView = (TextView) menu.findViewById(R.id.menu_txtongoing);
		mystatusTextview = (TextView) menu.findViewById(R.id.menu_txtstatus);
		otherdriverTextview = (TextView) menu
				.findViewById(R.id.menu_txtotherdriver);
		menu_txtacc = (TextView) menu.findViewById(R.id.menu_txtacc);
		taxihead = (TextView) menu.findViewById(R.id.taxihead);

		homeImageView = (ImageView) menu.findViewById(R.id.menu_imghome);
		profileImageView = (ImageView) menu.findViewById(R.id.menu_imgme);
		targetImageView = (ImageView) menu.findViewById(R.id.menu_imgtarget);
		statisticsImageView = (ImageView) menu
				.findViewById(R.id.menu_imgstatistics);
		assignedImageView = (ImageView) menu.findViewById(R.id.menu_imgassign);
		tellImageView = (ImageView) menu.findViewById(R.id.menu_imgtellfrnd);
		upcomingImageView = (ImageView) menu.findViewById(R.id.menu_imgupcomin);
		logoutImageView = (ImageView) menu.findViewById(R.id.menu_imglogout);
		helpImageView = (ImageView) menu.findViewById(R.id.menu_imghelp);
		ongoingImageView = (ImageView) menu.findViewById(R.id.menu_imgongoing);
		managesalesImageView = (ImageView) menu
				.findViewById(R.id.menu_imgmanagesales);
		mystatusImageView = (ImageView) menu.findViewById(R.id.menu_imgstatus);
		otherdriverImageView = (ImageView) menu
				.findViewById(R.id.menu_imgotherdriver);

		// fontnormal is called once per label, so the font asset is loaded fifteen times.
		homeTextView.setTypeface(fontnormal());
		profileTextView.setTypeface(fontnormal());
		managesalesTextView.setTypeface(fontnormal());
		targetTextView.setTypeface(fontnormal());
		statisticsTextView.setTypeface(fontnormal());
		assignedTextView.setTypeface(fontnormal());
		tellTextView.setTypeface(fontnormal());
		upcomingTextView.setTypeface(fontnormal());
		ongoingTextView.setTypeface(fontnormal());
		logoutTextView.setTypeface(fontnormal());
		helpTextView.setTypeface(fontnormal());
		mystatusTextview.setTypeface(fontnormal());
		otherdriverTextview.setTypeface(fontnormal());
		menu_txtacc.setTypeface(fontnormal());
		taxihead.setTypeface(fontnormal());
		// Identity comparison, not equals: it matches only when this menu is built by that exact
		// context object. The status row gets the o_slide_navigationunfocus background and white
		// text, and TOUCHMODE_NONE stops a swipe over the content from opening the menu.
		if (mContext == MyStatus.mystatus) {
			mystatuslayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			mystatusTextview.setTextColor(mContext.getResources().getColor(
					R.color.white));
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// Same check for the profile screen, which only recolours its row and leaves full-screen
		// swiping on.
		if (mContext == MeAct.profileAct) {
			profilelayout
					.setBackgroundResource(R.drawable.o_slide_navigationunfocus);
			profileTextView.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}

		// On the ongoing screen no row is highlighted; only swiping is turned off.
		if (mContext == OngoingAct.activity) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		return menu;

	}

	/**
	 * Set in the constructor before slidemenu runs; the font helpers and the screen checks read
	 * it.
	 */
	public Context mContext;

	/**
	 * Asset paths read by fontbold() and fontnormal().
	 */
	private final String fontbold = "DroidSans-Bold.ttf";
	private final String fontnormal = "DroidSans.ttf";
	public Typeface tf;
}
