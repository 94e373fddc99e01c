/*
 * Wraps the followed_user_edit_text layout, whose root view is itself an EditText, so getRoot and
 * the search field return that same view. The inflate overloads build the view and pass it to
 * bind, which casts it.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewbinding.ViewBinding;

import com.garnolin.android.R;

public final class FollowedUserEditTextBinding implements ViewBinding {
	private final EditText rootView;
	public final EditText search;

	private FollowedUserEditTextBinding(final EditText rootView,
	                                    final EditText search) {
		this.rootView = rootView;
		this.search = search;
	}

	@Override
	public EditText getRoot() {
		return rootView;
	}

	public static FollowedUserEditTextBinding inflate(final LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	public static FollowedUserEditTextBinding inflate(final LayoutInflater inflater,
	                                                  final ViewGroup parent,
	                                                  final boolean attachToParent) {
		// The inflater is always told not to attach, and the view is added by hand afterwards, so
		// attachToParent true with a null parent fails at addView.
		final View root = inflater.inflate(R.layout.followed_user_edit_text, parent, false);
		if (attachToParent) {
			//noinspection ConstantConditions
			parent.addView(root);
		}
		return bind(root);
	}

	public static FollowedUserEditTextBinding bind(final View rootView) {
		if (rootView == null) {
			throw new NullPointerException("rootView");
		}

		final EditText search = (EditText)rootView;

		return new FollowedUserEditTextBinding((EditText)rootView, search);
	}
}
