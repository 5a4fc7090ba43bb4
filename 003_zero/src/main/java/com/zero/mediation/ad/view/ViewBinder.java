/*
 * Bundles either a layout resource id or a ready-made View with a set of integer ids, an action id
 * list, video settings, a GIF view and a mode into an object whose fields are final. The only way
 * to create one is the nested Builder: its constructor picks the layout source, chained setters
 * fill the other fields, and build() copies them all into a new ViewBinder.
 */
package com.zero.mediation.ad.view;

import android.view.View;

import androidx.annotation.NonNull;

import com.zero.ta.common.gif.ICustomGifView;

import java.util.Arrays;
import java.util.List;

public class ViewBinder {

	public final int layoutId;

	public final View layout;

	public final int titleId;

	public final int callToActionId;

	public final List<Integer> actionIds;

	public final int iconId;

	public final int mediaId;

	public final int bodyId;

	public final int sponsoredId;

	public final int ratingId;

	public final int likesId;

	public final int downloadsId;

	public final int videoLoadType;

	public final String videoBackground;

	public final int mode;

	public final ICustomGifView customGifView;

	/**
	 * Copies each Builder field by plain assignment, so actionIds, layout and customGifView point
	 * to the same objects the builder holds.
	 */
	private ViewBinder(@NonNull Builder builder) {
		layoutId = builder.layoutId;
		layout = builder.layout;
		titleId = builder.titleId;
		callToActionId = builder.callToActionId;
		iconId = builder.iconId;
		mediaId = builder.mediaId;
		bodyId = builder.bodyId;
		sponsoredId = builder.sponsoredId;
		ratingId = builder.ratingId;
		likesId = builder.likesId;
		downloadsId = builder.downloadsId;
		actionIds = builder.actionIds;
		videoLoadType = builder.videoLoadType;
		videoBackground = builder.videoBackground;
		customGifView = builder.customGifView;
		mode = builder.mode;
	}

	public static final class Builder {
		public int layoutId;//xml布局
		public View layout;//手动创建的控件
		public int titleId;
		public int bodyId;//description
		public int callToActionId;//install
		public int iconId;
		public int mediaId;
		public int sponsoredId;//publisher
		public int ratingId;//star_rating
		public int likesId;
		public int downloadsId;
		public List<Integer> actionIds;
		public String videoBackground;
		public ICustomGifView customGifView;
		/**
		 * When the setter is never called, videoLoadType stays 1, every other int stays 0, and
		 * every reference stays null.
		 */
		public int videoLoadType = 1;
		public int mode;

		/**
		 * Each builder gets either layoutId or layout from its constructor; the other keeps its
		 * default of 0 or null.
		 */
		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public Builder(@NonNull View layout) {
			this.layout = layout;
		}

		@NonNull
		public final Builder titleId(int titleId) {
			this.titleId = titleId;
			return this;
		}

		@NonNull
		public final Builder bodyId(int bodyId) {
			this.bodyId = bodyId;
			return this;
		}

		@NonNull
		public final Builder callToActionId(int callToActionId) {
			this.callToActionId = callToActionId;
			return this;
		}

		@NonNull
		public final Builder iconId(int iconId) {
			this.iconId = iconId;
			return this;
		}

		@NonNull
		public final Builder mediaId(int mediaId) {
			this.mediaId = mediaId;
			return this;
		}

		@NonNull
		public final Builder sponsoredId(int sponsoredId) {
			this.sponsoredId = sponsoredId;
			return this;
		}

		@NonNull
		public final Builder ratingId(int ratingId) {
			this.ratingId = ratingId;
			return this;
		}

		@NonNull
		public final Builder likesId(int likesId) {
			this.likesId = likesId;
			return this;
		}

		@NonNull
		public final Builder downloadsId(int downloadsId) {
			this.downloadsId = downloadsId;
			return this;
		}

		@NonNull
		public final Builder actionIds(Integer... actionIds) {
			// Arrays.asList wraps the varargs array, so the list has a fixed size and add or
			// remove throw UnsupportedOperationException. Calling with no arguments gives an empty
			// list, and a null array throws NullPointerException.
			this.actionIds = Arrays.asList(actionIds);
			return this;
		}

		@NonNull
		public final Builder videoLoadType(int videoLoadType) {
			this.videoLoadType = videoLoadType;
			return this;
		}


		@NonNull
		public final Builder videoBackgroundColor(String videoBackground) {
			this.videoBackground = videoBackground;
			return this;
		}

		@NonNull
		public final Builder customGifView(ICustomGifView customGifView) {
			this.customGifView = customGifView;
			return this;
		}

		/**
		 * Unless this is called, mode stays 0.
		 */
		public final Builder setNativeMode(int mode) {
			this.mode = mode;
			return this;
		}

		@NonNull
		public final ViewBinder build() {
			return new ViewBinder(this);
		}
	}
}
