package cn.jalson.tipsview;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the TipsView library's builder (not served by any registry): a(shape), b() to
 * dismiss on a tap, a(target view), b(tips view), then a() builds the {@link TipsView}.
 */
public class c {
	private final Context context;
	private TipsView.a_2 shape = TipsView.a_2.OVAL;
	private boolean dismissOnTap;
	private View target;
	private View tips;

	public c(Context context) {
		this.context = context;
	}

	public c a(TipsView.a_2 shape) {
		this.shape = shape;
		return this;
	}

	/** The overlay goes away when it is tapped outside the tips view's own clickable parts. */
	public c b() {
		dismissOnTap = true;
		return this;
	}

	public c a(View target) {
		this.target = target;
		return this;
	}

	public c b(View tips) {
		this.tips = tips;
		return this;
	}

	public TipsView a() {
		TipsView view = new TipsView(context);
		view.shape = shape;
		view.dismissOnTap = dismissOnTap;
		view.target = target;
		if (tips != null) {
			view.setTips(tips);
		}
		return view;
	}
}
