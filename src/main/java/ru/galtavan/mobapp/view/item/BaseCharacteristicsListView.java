/*
 * Base vertical layout for item characteristics. setCharacteristics stores the list, runs
 * prepareList, which by default drops hidden description units, clears the old children and then
 * calls the subclass's drawCharacteristicsList to build the rows. setShowHeaders only stores a
 * flag for subclasses, so a change shows on the next setCharacteristics call.
 */
package ru.galtavan.mobapp.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.model.ItemCharacteristicsUnit;
import ru.galtavan.mobapp.util.ULinkMovementMethod;

public abstract class BaseCharacteristicsListView extends LinearLayout {

    public static final String URL_PATTERN = "^www\\..*?\\w{2,3}$";
    public static final String TAG = "BaseCharacteristicsListView";

    protected boolean mShowHeaders = true;
    protected Context mContext;
    protected ULinkMovementMethod mUMovementMethod = ULinkMovementMethod.getInstance();
    protected List<ItemCharacteristicsUnit> mItemCharacteristicsList;

    public BaseCharacteristicsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
    }

    public void setCharacteristics(List<ItemCharacteristicsUnit> list) {
        mItemCharacteristicsList = list;
        prepareList();
        removeAllViews();
        drawCharacteristicsList();
        invalidate();
    }

    public void setShowHeaders(boolean showHeaders) {
        mShowHeaders = showHeaders;
    }

    protected void prepareList() {
        mItemCharacteristicsList = excludeHiddenValues(mItemCharacteristicsList);
    }

    /**
     * The items are changed in place and the same list is returned, and a null list passes through
     * as null. The visible units keep their original order.
     */
    protected List<ItemCharacteristicsUnit> excludeHiddenValues(List<ItemCharacteristicsUnit> list) {
        if (list == null)
            return null;
        for (ItemCharacteristicsUnit item : list) {
            if (item.getDescription() != null) {
                // The filtered list is created only when the first visible unit is found.
                List<ItemCharacteristicsUnit.DescriptionUnit> tmp = null;
                for (ItemCharacteristicsUnit.DescriptionUnit dUnit : item.getDescription()) {
                    if (!dUnit.isHidden()) {
                        if (tmp == null)
                            tmp = new ArrayList<>(item.getDescription().size());
                        tmp.add(dUnit);
                    }
                }
                // null when every description unit is hidden
                item.setDescriptionUnitList(tmp);
            }
        }
        return list;
    }

    abstract void drawCharacteristicsList();

    /**
     * Joins the values with HTML line breaks and then cuts off the trailing five-character break,
     * so ["a", "b"] becomes "a<br/>b". valueList must hold at least one string, because on an
     * empty list substring is given an end of -5 and throws.
     */
    protected String makeValueString(List<String> valueList) {
        String value = "";
        for (String str : valueList) {
            value += str + "<br/>";
        }
        value = value.substring(0, value.length() - 5);
        return value;
    }
}
