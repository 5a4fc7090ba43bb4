/*
 * Holds the view resource ids and display options for one native ad layout, set through a fluent
 * Builder and then fixed in final fields. Each Builder setter stores one value and returns the
 * same builder, so calls can be chained in any order before build(). build() passes the builder to
 * the private constructor, which copies every field across. Ids that are never set stay 0 and
 * references stay null, while videoLoadType starts at 1.
 */
package com.zero.mediation.ad.view;

import android.support.annotation.NonNull;
import android.view.View;

import com.zero.ta.common.gif.ICustomGifView;

import java.util.Arrays;
import java.util.List;

public class ViewBinder {
    /**
     * Only one of layoutId and layout is set, depending on which Builder constructor was used; the
     * other stays 0 or null.
     */
    public final int  layoutId;
    public final View layout;
    public final int  titleId;
    public final int  bodyId;
    public final int  callToActionId;
    public final int  iconId;
    public final int  mediaId;
    public final int  sponsoredId;
    public final int  ratingId;
    public final int  likesId;
    public final int  downloadsId;
    public final int  videoLoadType;
    public final ICustomGifView customGifView;

    /**
     * Null unless actionIds() was called on the builder, and otherwise a fixed-size list from
     * Arrays.asList.
     */
    public final List<Integer> actionIds;
    public final String        videoBackground;

    /**
     * Only reachable through Builder.build(). The actionIds reference is stored as it is, so the
     * built object and the builder point to the same list.
     */
    private ViewBinder(@NonNull Builder builder) {
        this.layoutId = builder.layoutId;
        this.layout = builder.layout;
        this.titleId = builder.titleId;
        this.callToActionId = builder.callToActionId;
        this.iconId = builder.iconId;
        this.mediaId = builder.mediaId;
        this.bodyId = builder.bodyId;
        this.sponsoredId = builder.sponsoredId;
        this.ratingId = builder.ratingId;
        this.likesId = builder.likesId;
        this.downloadsId = builder.downloadsId;
        this.actionIds = builder.actionIds;
        this.videoLoadType = builder.videoLoadType;
        this.videoBackground = builder.videoBackground;
        this.customGifView = builder.customGifView;
    }

    public static final class Builder {
        private int                layoutId;
        private View               layout;
        private int                titleId;
        private int                bodyId;
        private int                callToActionId;
        private int                iconId;
        private int                mediaId;
        private int                sponsoredId;
        private int                ratingId;
        private int                likesId;
        private int                downloadsId;
        /**
         * Left at 1 unless videoLoadType() overrides it. Every other int option defaults to 0.
         */
        private int                videoLoadType = 1;
        private String             videoBackground;
        private List<Integer>      actionIds;
        private ICustomGifView     customGifView;

        /**
         * Uses the layout with the given resource id.
         */
        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Uses the given view as the layout.
         */
        public Builder(@NonNull View layout) {
            this.layout = layout;
        }

        @NonNull
        public final ViewBinder.Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder bodyId(int bodyId) {
            this.bodyId = bodyId;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder iconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder mediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder sponsoredId(int sponsoredId) {
            this.sponsoredId = sponsoredId;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder ratingId(int ratingId) {
            this.ratingId = ratingId;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder likesId(int likesId) {
            this.likesId = likesId;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder downloadsId(int downloadsId) {
            this.downloadsId = downloadsId;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder actionIds(final Integer... actionIds) {
            // Arrays.asList wraps the varargs array without copying it, so add or remove on the
            // list throws UnsupportedOperationException.
            this.actionIds = Arrays.asList(actionIds);
            return this;
        }

        @NonNull
        public final ViewBinder.Builder videoLoadType(int videoLoadType) {
            this.videoLoadType = videoLoadType;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder videoBackgroundColor(String videoBackground) {
            this.videoBackground = videoBackground;
            return this;
        }

        @NonNull
        public final ViewBinder.Builder customGifView(ICustomGifView customGifView) {
            this.customGifView = customGifView;
            return this;
        }

        @NonNull
        public final ViewBinder build() {
            // Can be called more than once. Each call returns a new ViewBinder holding the
            // builder's values at that moment.
            return new ViewBinder(this);
        }
    }
}
