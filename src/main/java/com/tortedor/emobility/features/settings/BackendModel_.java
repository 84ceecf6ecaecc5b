/*
 * Extends the backend row with chainable setters and getters for each attribute, optional bound
 * and unbound listeners, and equality used to tell rows apart. Each setter calls onMutation before
 * it writes, so a change made after the model was added to a controller can be detected. The
 * pre-bind and post-bind checks compare the state against the state recorded at addTo. reset
 * returns every attribute to its starting value so the model can be filled again.
 */
package com.tortedor.emobility.features.settings;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.tortedor.emobility.R;
import com.tortedor.emobility.model.branding.BrandingBackend;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressWarnings(value = { "all", "deprecation" })
public class BackendModel_ extends BackendModel
    implements GeneratedModel<BackendModel.ViewHolder>, BackendModelBuilder {
  // This callback is optional and runs after each bind. Null means no callback is set.
  private OnModelBoundListener<BackendModel_, BackendModel.ViewHolder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<BackendModel_, BackendModel.ViewHolder> onModelUnboundListener_epoxyGeneratedModel;

  public BackendModel_() {
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // The state is recorded here so that the bind checks have something to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final BackendModel.ViewHolder object,
      final int position) {
    // Fails if any attribute was changed between addTo and this bind, and reports the given
    // message and position.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final BackendModel.ViewHolder holder, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    // This check runs after the listener, so a change made during bind or by the listener is also
    // caught.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  public BackendModel_ onBind(
      OnModelBoundListener<BackendModel_, BackendModel.ViewHolder> listener) {
    // onMutation runs before the field changes, so a change made after adding the model is
    // noticed.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(BackendModel.ViewHolder holder) {
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  public BackendModel_ onUnbind(
      OnModelUnboundListener<BackendModel_, BackendModel.ViewHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public BackendModel_ backend(BrandingBackend backend) {
    onMutation();
    // backend is lateinit, so this writes its field directly.
    super.backend = backend;
    return this;
  }

  public BrandingBackend backend() {
    // This reads the field directly, so it returns null instead of throwing when no backend was
    // set.
    return super.backend;
  }

  @Override
  public BackendModel_ selected(boolean selected) {
    onMutation();
    // selected is a plain property, so its Kotlin setter is used here.
    super.setSelected(selected);
    return this;
  }

  public boolean selected() {
    return super.getSelected();
  }

  @Override
  public BackendModel_ lastEntry(boolean lastEntry) {
    onMutation();
    super.setLastEntry(lastEntry);
    return this;
  }

  public boolean lastEntry() {
    return super.getLastEntry();
  }

  @Override
  public BackendModel_ onClickedHandler(Function0<Unit> onClickedHandler) {
    onMutation();
    super.onClickedHandler = onClickedHandler;
    return this;
  }

  public Function0<Unit> onClickedHandler() {
    return super.onClickedHandler;
  }

  @Override
  public BackendModel_ id(long id) {
    // Each id overload only passes the id to the base and returns this typed model for chaining.
    super.id(id);
    return this;
  }

  @Override
  public BackendModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public BackendModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public BackendModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public BackendModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public BackendModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public BackendModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public BackendModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public BackendModel_ show() {
    super.show();
    return this;
  }

  @Override
  public BackendModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public BackendModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected BackendModel.ViewHolder createNewHolder() {
    // A new holder has no view until bindView gives it one.
    return new BackendModel.ViewHolder();
  }

  @Override
  protected int getDefaultLayout() {
    // This matches the layout named in the model annotation.
    return R.layout.item_backend;
  }

  @Override
  public BackendModel_ reset() {
    // Listeners, backend and handler go back to null and both flags go back to false before the
    // base reset runs.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    backend = null;
    super.setSelected(false);
    super.setLastEntry(false);
    onClickedHandler = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof BackendModel_)) return false;
    if (!super.equals(o)) return false;
    BackendModel_ that = (BackendModel_) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if (backend != null ? !backend.equals(that.backend) : that.backend != null) {
      return false;
    }
    if (getSelected() != that.getSelected()) {
      return false;
    }
    if (getLastEntry() != that.getLastEntry()) {
      return false;
    }
    if ((onClickedHandler == null) != (that.onClickedHandler == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Matches equals by mixing in the same parts, multiplying by 31 at each step with int
    // wrap-around. For example, with a base hash of 0, no listeners, a backend hash of 5, selected
    // true, lastEntry false and a handler set, the steps give 0, 0, 5, 156, 4836 and 149917.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (backend != null ? backend.hashCode() : 0);
    result = 31 * result + (getSelected() ? 1 : 0);
    result = 31 * result + (getLastEntry() ? 1 : 0);
    result = 31 * result + (onClickedHandler != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Listeners and the click handler are left out of the text, and the base description is
    // appended after the closing brace.
    return "BackendModel_{" +
        "backend=" + backend +
        ", selected=" + getSelected() +
        ", lastEntry=" + getLastEntry() +
        "}" + super.toString();
  }
}
