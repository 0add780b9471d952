package cz.pelraren.pexeso.ui.adapter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cz.pelraren.pexeso.ui.fragment.settings.PrintPreferenceFragment;

/**
 * The USB devices attached, to choose the USB printer: name and vendor/product id. A tap puts
 * the chosen device's ids where the print settings read them (PrintPreferenceFragment.aa:
 * product id, vendor id) and tells the listener.
 */
public class USBAdapter extends RecyclerView.Adapter<TextRowHolder> {

    public interface USBChooserListener {
        void onUSBChoosed(int position, UsbDevice item);
    }

    private final Context mContext;
    private final List<UsbDevice> mDevices;

    public USBAdapter(Context context, List<UsbDevice> devices) {
        mContext = context;
        mDevices = devices;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, final int position) {
        final UsbDevice device = mDevices.get(position);
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && device.getProductName() != null
                ? device.getProductName() : device.getDeviceName();
        holder.text.setText(name + "  (" + device.getVendorId() + ":" + device.getProductId() + ")");
        holder.text.setOnClickListener(v -> {
            PrintPreferenceFragment.aa = new String[]{String.valueOf(device.getProductId()), String.valueOf(device.getVendorId())};
            USBChooserListener listener = CharsetAdapter.findListener(mContext, USBChooserListener.class);
            if (listener != null)
                listener.onUSBChoosed(position, device);
        });
    }

    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }
}
