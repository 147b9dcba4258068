package com.drabetia.english;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import java.util.ArrayList;

public class TermCardAdapter extends PagerAdapter {
	private Activity mContext;
	private ArrayList<Term> terms;
	private boolean fav, unlock, open, showAds;
	Handler ads_handler;
	ArrayList<String> scenarioList;
	private LayoutInflater inflater;
	private LearnerFragment f;
	private ViewGroup adView;

	public TermCardAdapter(Activity context, ArrayList<Term> dataset,
			LayoutInflater ti, boolean isFav, LearnerFragment l, boolean lock) {
		terms = dataset;
		mContext = context;
		inflater = ti;
		fav = isFav;
		f = l;
		// Both unlock and open start from the same lock flag.
		unlock = open = lock;
		showAds = false;
		adView = null;

		if (l.opened_term == null)
			return;
		// point opened_term at the matching instance in this adapter's list
		for (Term t : dataset)
			if (l.opened_term.getLocalId().equals(t.getLocalId())) {
				if (l.opened_term != t)
					l.opened_term = t;
				break;
			}
	}

	/**
	 * With more than one term, two extra pages are counted beyond the list, so 5 terms give 7
	 * pages; zero or one term adds none.
	 */
	@Override
	public int getCount() {
		if (terms == null)
			return 0;
		else if (terms.size() > 1)
			return terms.size() + 2;
		else
			return terms.size();
	}
	public Term getItem(int i) {
		if (terms == null)
			return null;
		else if (terms.size() == 0)
			return null;
		else if (terms.size() < i)
			return terms.get(0);
		else if (i == 0 && terms.size() == 1)
			return terms.get(0);
		else
			return terms.get(i);
	}
	/**
	 * Raw list size without the two extra pages; unlike getCount it does not guard against a null
	 * list.
	 */
	public int getCount2() {
		return terms.size();
	}

	// expands and refreshes the card of the currently opened term
	@Override
	public int getItemPosition(Object object) {
		if (object == null)
			return super.getItemPosition(object);
		if (terms == null)
			return super.getItemPosition(object);
		if (f == null)
			return super.getItemPosition(object);
		if (f.opened_term == null)
			return super.getItemPosition(object);
		if (!(object instanceof View))
			return super.getItemPosition(object);
		View v = (View) object;
		if (v.getTag() == null)
			return super.getItemPosition(object);
		// Each page view's tag must hold its position as an Integer for this cast.
		int pos = (Integer) v.getTag();
		if (pos != f.opened_term.getPosition())
			return super.getItemPosition(object);

		final Term term = getItem(pos);
		if (term == null)
			return super.getItemPosition(object);

		term.setExpand(true);
		term.setView(v);

		updateCard(term);

		resetCard(term);
		SharedClass.appendLog("getItemPosition updateCard " + pos + "  "
				+ super.getItemPosition(object));

		// Every path returns the superclass result, so the pager's placement of the page never
		// changes here; only the opened term's card is refreshed.
		return super.getItemPosition(object);
	}

	private Object show_animation, hide_animation, show_animation2, hide_animation2, show_animation3, hide_animation3, panel_show_animation, panel_show_animation2, panel_view_show_animation, panel_hide_animation, panel_hide_animation2, panel_view_hide_animation;
	private int animate_time = 500;
	private boolean ads_ready = false;

	private int card_h = 0;
	private int card_w = 0;
	private int ads_h = 0;
	private int bottom_h = 0;
	private int bottom_h2 = 0;
	private int panel_h = 0;
	private int panel_h_expand = 0;
	private float ratio_top = 2.0F;
	private float ratio_bottom = 1.0F;
	private float ratio_top_expand = 4.0F;
	private float ratio_bottom_expand = 6.0F;
	private float ratio_top2 = 1.0F;
	private float ratio_bottom2 = 1.0F;
}
