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
    BackendModelBuilder onBind(OnModelBoundListener<BackendModel_, BackendModel.ViewHolder> arg0);

    BackendModelBuilder onUnbind(OnModelUnboundListener<BackendModel_, BackendModel.ViewHolder> arg0);

    BackendModelBuilder id(long arg0);

    BackendModelBuilder id(CharSequence arg0);

    BackendModelBuilder id(CharSequence arg0, long arg1);

    BackendModelBuilder id(long arg0, long arg1);

    BackendModelBuilder id(CharSequence arg0, CharSequence... arg1);

    BackendModelBuilder id(Number... arg0);

    BackendModelBuilder layout(int layoutRes);

    BackendModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback arg0);

    BackendModelBuilder backend(BrandingBackend backend);

    BackendModelBuilder selected(boolean selected);

    BackendModelBuilder lastEntry(boolean lastEntry);

    BackendModelBuilder onClickedHandler(Function0<Unit> onClickedHandler);
}
