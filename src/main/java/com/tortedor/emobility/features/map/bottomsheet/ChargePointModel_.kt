/*
 * Subclass of ChargePointModel that adds fluent setters and getters for the three attributes,
 * optional bound and unbound listeners, and value-based equals and hashCode. Every attribute and
 * listener setter calls onMutation before writing, so a change made after the model was added to a
 * controller can be caught, and handlePreBind and handlePostBind check that the state stayed the
 * same before and during binding. Equality compares chargePoint and pointState by value but the
 * click handler and listeners only by whether they are set, so replacing one lambda with another
 * does not make two models differ.
 */
package com.tortedor.emobility.features.map.bottomsheet

import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel
import com.airbnb.epoxy.OnModelBoundListener
import com.airbnb.epoxy.OnModelUnboundListener
import com.tortedor.emobility.R
import com.tortedor.emobility.model.ChargePoint
import com.tortedor.emobility.model.PointState

/**
 * Generated file. Do not modify! */
open class ChargePointModel_ : ChargePointModel(), GeneratedModel<ViewHolder>, ChargePointModelBuilder {
  private var onModelBoundListener_epoxyGeneratedModel: OnModelBoundListener<ChargePointModel_, ViewHolder>? = null
  private var onModelUnboundListener_epoxyGeneratedModel: OnModelUnboundListener<ChargePointModel_, ViewHolder>? = null

  /**
   * After the base addTo registers the model, addWithDebugValidation lets the later
   * validateStateHasNotChangedSinceAdded checks compare against the state as it was when added.
   */
  override fun addTo(controller: EpoxyController) {
    super.addTo(controller)
    addWithDebugValidation(controller)
  }

  override fun handlePreBind(holder: EpoxyViewHolder, data: ViewHolder, position: Int) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position)
  }

  override fun handlePostBind(holder: ViewHolder, position: Int) {
    // The bound listener fires before the mutation check, so a listener that changes this model is
    // reported as a change made during the bind call.
    onModelBoundListener_epoxyGeneratedModel?.onModelBound(this, holder, position)
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position)
  }

  /**
   * Register a listener callback to be called when this specific model is bound to a view.
   * <p>
   * Set null to remove the current listener.
   */
  override fun onBind(listener: OnModelBoundListener<ChargePointModel_, ViewHolder>?): ChargePointModel_ {
    onMutation()
    this.onModelBoundListener_epoxyGeneratedModel = listener
    return this
  }

  override fun unbind(holder: ViewHolder) {
    super.unbind(holder)
    // The base unbind runs first, so the listener is called only after the holder has been
    // unbound.
    onModelUnboundListener_epoxyGeneratedModel?.onModelUnbound(this, holder)
  }

  /**
   * Register a listener callback to be called when this specific model is unbound from a view.
   * <p>
   * Set null to remove the current listener.
   */
  override fun onUnbind(listener: OnModelUnboundListener<ChargePointModel_, ViewHolder>?): ChargePointModel_ {
    onMutation()
    this.onModelUnboundListener_epoxyGeneratedModel = listener
    return this
  }

  override fun chargePoint(chargePoint: ChargePoint): ChargePointModel_ {
    onMutation()
    this.chargePoint = chargePoint
    return this
  }

  fun chargePoint(): ChargePoint {
    return chargePoint
  }

  override fun pointState(pointState: PointState): ChargePointModel_ {
    onMutation()
    this.pointState = pointState
    return this
  }

  fun pointState(): PointState {
    return pointState
  }

  override fun onClickedHandler(onClickedHandler: () -> Unit): ChargePointModel_ {
    onMutation()
    this.onClickedHandler = onClickedHandler
    return this
  }

  fun onClickedHandler(): () -> Unit {
    return onClickedHandler
  }

  /**
   * Each id, layout, span and visibility override just forwards to the base method and returns
   * this, so chained builder calls keep the ChargePointModel_ type.
   */
  override fun id(id: Long): ChargePointModel_ {
    super.id(id)
    return this
  }

  override fun id(vararg idPair: Number): ChargePointModel_ {
    super.id(*idPair)
    return this
  }

  override fun id(id1: Long, id2: Long): ChargePointModel_ {
    super.id(id1, id2)
    return this
  }

  override fun id(key: CharSequence): ChargePointModel_ {
    super.id(key)
    return this
  }

  override fun id(key: CharSequence, vararg otherKeys: CharSequence): ChargePointModel_ {
    super.id(key, *otherKeys)
    return this
  }

  override fun id(key: CharSequence, id: Long): ChargePointModel_ {
    super.id(key, id)
    return this
  }

  override fun layout(layoutRes: Int): ChargePointModel_ {
    super.layout(layoutRes)
    return this
  }

  override fun spanSizeOverride(spanSizeOverride: EpoxyModel.SpanSizeOverrideCallback?): ChargePointModel_ {
    super.spanSizeOverride(spanSizeOverride)
    return this
  }

  override fun show(): ChargePointModel_ {
    super.show()
    return this
  }

  override fun show(show: Boolean): ChargePointModel_ {
    super.show(show)
    return this
  }

  override fun hide(): ChargePointModel_ {
    super.hide()
    return this
  }

  override fun getDefaultLayout(): Int {
    return R.layout.item_bottomsheet_chargepoint
  }

  override fun createNewHolder(): ViewHolder {
    return ViewHolder()
  }

  /**
   * Clears both listeners before the base reset, so a reset model carries neither of them into
   * equals or hashCode.
   */
  override fun reset(): ChargePointModel_ {
    onModelBoundListener_epoxyGeneratedModel = null
    onModelUnboundListener_epoxyGeneratedModel = null
    super.reset()
    return this
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) {
      return true
    }
    if (other !is ChargePointModel_) {
      return false
    }
    if (!super.equals(other)) {
      return false
    }

    val that = other as ChargePointModel_?
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that!!.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false
    }
    if (chargePoint != that.chargePoint) {
      return false
    }
    if (pointState != that.pointState) {
      return false
    }
    // Only presence is compared, so the handler's identity never affects equality; reading the
    // lateinit handler before it was set throws UninitializedPropertyAccessException.
    if ((onClickedHandler == null) != (that.onClickedHandler == null)) {
      return false
    }

    return true
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    // Each step multiplies by 31 and adds the next part; for example, a base hash of 2 with a
    // bound listener set gives 31 * 2 + 1 = 63.
    result = 31 * result + (if (onModelBoundListener_epoxyGeneratedModel != null) 1 else 0)
    result = 31 * result + (if (onModelUnboundListener_epoxyGeneratedModel != null) 1 else 0)
    result = 31 * result + (chargePoint?.hashCode() ?: 0)
    result = 31 * result + (pointState?.hashCode() ?: 0)
    result = 31 * result + (if (onClickedHandler == null) 0 else 1)
    return result
  }

  override fun toString(): String {
    // Only the two data attributes are printed, followed by the base model's string; the handler
    // and listeners are left out.
    return "ChargePointModel_{" +
        "chargePoint=" + chargePoint +
        ", pointState=" + pointState +
        "}" + super.toString()
  }
}
