/*
 * Shows a notification dialog whose layout, image, text, buttons and button actions all come from
 * a subclass through abstract properties. onCreateView picks one of four layouts from
 * notificationModalType and clears the window's background and title. onViewCreated then looks up
 * the views and fills them from those properties. Each button click runs its listener and then
 * dismisses the dialog. setSingleActionModal must be called before the view is built, and it
 * narrows the dialog to a single button.
 */
package com.fenvevo.designlib.circuitui.components

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SingleActionModal
import com.fenvevo.designlib.circuitui.models.SumUpNotificationModalActionListener
import com.fenvevo.designlib.circuitui.models.SumUpNotificationModalType

/**
 * Subclasses supply every value shown, and the properties are read each time the view is built
 * rather than being cached here.
 */
abstract class SumUpNotificationModal : DialogFragment() {

    /**
     * These fields are bound in onViewCreated, so touching them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var image: ImageView
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var primaryButton: SumUpButton
    private lateinit var secondaryButton: SumUpButton
    /**
     * When this is null, both buttons stay as the layout defines them. It is set only through
     * setSingleActionModal.
     */
    private var singleActionModal: SingleActionModal? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The when is used as an expression, so it must cover every enum value; adding a new modal
        // type will not compile until a layout is mapped here.
        val layoutRes = when (notificationModalType) {
            SumUpNotificationModalType.HORIZONTAL -> {
                R.layout.sumup_notification_modal_hotizontal
            }
            SumUpNotificationModalType.VERTICAL -> {
                R.layout.sumup_notification_modal_vertical
            }
            SumUpNotificationModalType.HORIZONTAL_DESTRUCTIVE -> {
                R.layout.sumup_notification_modal_horizontal_destructive
            }
            SumUpNotificationModalType.VERTICAL_DESTRUCTIVE -> {
                R.layout.sumup_notification_modal_vertical_destructive
            }
        }

        dialog?.run {
            // The transparent background leaves only the inflated layout visible. requestFeature
            // must run before content is added to the window, which is why it is called here in
            // onCreateView.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return inflater.inflate(layoutRes, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        image = view.findViewById(R.id.notification_modal_image)
        title = view.findViewById(R.id.notification_modal_title)
        description = view.findViewById(R.id.notification_modal_description)
        primaryButton = view.findViewById(R.id.sumup_notification_modal_positive_button)
        secondaryButton = view.findViewById(R.id.sumup_notification_modal_negative_button)
        // With no drawable, the image keeps whatever the layout gives it.
        imageDrawable?.let { image.setImageDrawable(it) }
        title.text = titleText
        descriptionText?.let {
            description.text = it
        } ?: run {
            description.apply {
                val params = layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                layoutParams = params
                visibility = View.GONE
            }
        }
        primaryButton.setText(primaryButtonText)
        secondaryButton.setText(secondaryButtonText)
        // Each button first runs its listener, then closes the dialog.
        primaryButton.setOnClickListener {
            primaryButtonAction.onAction()
            dismiss()
        }
        secondaryButton.setOnClickListener {
            secondaryButtonAction.onAction()
            dismiss()
        }

        // Example: PRIMARY keeps the primary button visible with zero margins and hides the
        // secondary one, while SECONDARY does the reverse. The same LinearLayout parent is assumed
        // for both buttons.
        singleActionModal?.let {
            if (it == SingleActionModal.PRIMARY) {
                primaryButton.apply {
                    val params = layoutParams as LinearLayout.LayoutParams
                    params.setMargins(0, 0, 0, 0)
                    layoutParams = params

                    visibility = View.VISIBLE
                }
            } else {
                primaryButton.visibility = View.GONE
            }

            if (it == SingleActionModal.SECONDARY) {
                secondaryButton.apply {
                    val params = layoutParams as LinearLayout.LayoutParams
                    params.setMargins(0, 0, 0, 0)
                    layoutParams = params

                    visibility = View.VISIBLE
                }
            } else {
                secondaryButton.visibility = View.GONE
            }
        }
    }

    /**
     * Returns this so the call can be chained. It only has an effect if made before onViewCreated,
     * because that is where the value is read.
     */
    fun setSingleActionModal(singleAction: SingleActionModal): SumUpNotificationModal {
        singleActionModal = singleAction
        return this
    }

    /**
     * Read in onCreateView to choose which layout to inflate.
     */
    abstract val notificationModalType: SumUpNotificationModalType
    abstract val imageDrawable: Drawable?
    abstract val titleText: String
    abstract val descriptionText: String?
    abstract val primaryButtonText: String?
    abstract val secondaryButtonText: String?
    abstract val primaryButtonAction: SumUpNotificationModalActionListener
    abstract val secondaryButtonAction: SumUpNotificationModalActionListener

}
