/*
 * Shows one clickable row with a file's icon, name, modification date and size, inflating the
 * fileviewinfo layout into itself. A caller constructs the row and then calls setFileInfo, which
 * keeps the FileInfo for the click handlers in the list activities and fills in the child views.
 */
package de.norrolio.signdocmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileViewInfo extends LinearLayout {

    /**
     * Read directly by the click listeners in the list activities; null until setFileInfo is
     * called.
     */
    FileInfo mFileInfo;

    FileViewInfo(Context context, AttributeSet aattrs) {
        super(context, aattrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fileviewinfo, this);
        super.setClickable(true);
    }

    public void setFileInfo(FileInfo fi) {
        mFileInfo = fi;
        ImageView icon = (ImageView) findViewById(R.id.fileinfo_icon);
        // Every row gets the same icon, whatever the file type.
        icon.setImageResource(R.drawable.doc_pdf);
        TextView tvn = (TextView) findViewById(R.id.fileinfo_filename);
        tvn.setText(mFileInfo.getFileName());
        TextView tvd = (TextView) findViewById(R.id.fileinfo_date);
        // The no-argument SimpleDateFormat uses the default locale's short date and time pattern.
        SimpleDateFormat sdf = new SimpleDateFormat();
        Date date = new Date(mFileInfo.getDateModified());
        tvd.setText(sdf.format(date));
        TextView tvs = (TextView) findViewById(R.id.fileinfo_size);
        // Converts bytes to KB and switches to MB at 1024 KB. For example, 512,000 bytes shows as
        // "500.00 KB" and 1,572,864 bytes as "1.50 MB".
        double size = ((double) mFileInfo.getSize() / 1024);
        DecimalFormat twoPlaces = new DecimalFormat("0.00");
        if (size < 1024) {
            tvs.setText(twoPlaces.format(size) + " KB");
        } else {
            tvs.setText(twoPlaces.format(size / 1024) + " MB");
        }
    }

}
