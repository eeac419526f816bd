package com.evveria.helpers;

import com.evveria.main.Application;
import com.evveria.wshelper.WSHelper;
import com.galterio.cagapp.R;
import com.loopj.android.image.SmartImageView;

/**
 * Shows the picture of a flight's destination city: the CDN file public/destinations/CODE.jpg, when
 * the destinations metadata (Application.destinationImage, {CODE: date}) lists the city.
 */
public class DestinationImageHelper {
    private static DestinationImageHelper instance;

    public static DestinationImageHelper getInstance() {
        if (instance == null)
            instance = new DestinationImageHelper();
        return instance;
    }

    public void loadDestinationImage(SmartImageView imageView, String cityCode) {
        String date = Application.destinationImage.optString(cityCode, "");
        if (cityCode == null || cityCode.equals("") || date.equals("")) {
            imageView.setImageResource(R.drawable.i_blank);
            return;
        }
        // The date makes the URL change when the picture is replaced.
        imageView.setImageUrl(WSHelper.SERVER_MAINTENANCE_MSG + "public/destinations/" + cityCode + ".jpg?" + date,
                R.drawable.i_blank, R.drawable.i_blank, null);
    }
}
