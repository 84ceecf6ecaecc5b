/*
 * Declares the chainable setters of an Epoxy backend row model: ID overloads, layout, span size
 * and bind hooks, plus the row's backend, selection, last-entry flag and click handler.
 */
package com.tortedor.emobility.features.settings;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.tortedor.emobility.model.branding.BrandingBackend;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Builder for a backend row model, with calls that chain; every setter returns this builder.
 */
public interface BackendModelBuilder {
    BackendModelBuilder onBind(OnModelBoundListener<BackendModel_, BackendModel.ViewHolder> listener);

    BackendModelBuilder onUnbind(OnModelUnboundListener<BackendModel_, BackendModel.ViewHolder> listener);

    BackendModelBuilder id(long id);

    BackendModelBuilder id(CharSequence key);

    BackendModelBuilder id(CharSequence key, long id);

    BackendModelBuilder id(long id1, long id2);

    /**
     * Each overload combines keys or numbers into one model ID; rows need distinct IDs so the
     * adapter can tell them apart.
     */
    BackendModelBuilder id(CharSequence key, CharSequence... otherKeys);

    BackendModelBuilder id(Number... ids);

    BackendModelBuilder layout(int layoutRes);

    BackendModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

    BackendModelBuilder backend(BrandingBackend backend);

    BackendModelBuilder selected(boolean selected);

    BackendModelBuilder lastEntry(boolean lastEntry);

    /**
     * A Kotlin no-argument function returning Unit, called from Java as a Function0.
     */
    BackendModelBuilder onClickedHandler(Function0<Unit> onClickedHandler);
}
