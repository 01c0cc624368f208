/*
 * Implements the view-holder pattern for adapter rows. A holder binds to its row view by storing
 * itself as the view's tag. getOrCreateViewHolder either inflates a new row and binds a fresh
 * holder to it, or reads the holder back from a recycled view's tag.
 */
package com.galvadex.cexmag.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder {

	private View view;

	public void init(final View view) {
		this.view = view;
		view.setTag(this);
	}

	public final View getView() {
		return view;
	}

	public static <T extends BaseViewHolder> T getOrCreateViewHolder(
			final Class<T> clazz, final int layout, final View view,
			final ViewGroup parent) {
		BaseViewHolder holder = null;

		if (view == null) {
			final Context context = parent.getContext();
			try {
				// The holder class needs a public no-argument constructor. Any failure here,
				// including a failure during inflation, is rethrown as a RuntimeException.
				holder = clazz.newInstance();
				holder.init(LayoutInflater.from(context).inflate(layout,
						parent, false));
			} catch (Throwable th) {
				throw new RuntimeException("ViewHolder creation failed", th);
			}
		} else {
			// A recycled view is trusted to carry the holder that init stored in its tag.
			holder = (BaseViewHolder) view.getTag();
		}

		return (T) holder;
	}
}
