package ru.galtavan.mobapp.server;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.galtavan.mobapp.model.Banner;
import ru.galtavan.mobapp.model.BannerList;

public class BannersMapper extends BaseMapper<BannerList> {

    private static final Pattern urlPattern = Pattern.compile("https?:?//.*");
    /**
     * The greedy first group runs to the last slash, so only the final segment is encoded: "…/a
     * b.png" becomes "…/a%20b.png".
     */
    private static final Pattern lastPath = Pattern.compile("(.*/)(.*)");

    @Override
    public BannerList call(BannerList data) {
        if (data == null)
            return null;

        // data.banners must not be null.
        for (Banner banner : data.banners) {
            String icon = banner.getImageUrl();
            // Banners without an image URL are left as they are.
            if (icon == null)
                continue;
            icon = icon.trim();
            if (!urlPattern.matcher(icon).matches())
                // no scheme given: assume https
                icon = "https:" + icon;
            Matcher m = lastPath.matcher(icon);
            if (m.matches()) {
                // Existing escapes and query characters are kept as they are.
                icon = m.group(1) + Uri.encode(m.group(2), "%?=&#;:@+,!$'()*");
            }
            // finally check if is URL:
            if (Uri.parse(icon) == null)
                icon = null;

            banner.setImageUrl(icon);
        }
        return data;
    }
}
