package ru.galtavan.mobapp.util.model;

import android.content.Context;

import ru.galtavan.mobapp.R;

public class ConjugationUtils {


    /**
     * Возвращает правильное окончание в зависимости от количества
     */
    public static String getPluralForGoods(int count) {

        // Any count ending in 11–19 takes "товаров" whatever its last digit, so 112 gives
        // "товаров", not "товара".
        if (count % 100 > 10 && count % 100 < 20) {
            return "товаров";
        }

        // The last digit picks the form. For example, 21 gives "товар", 23 gives "товара" and 25
        // gives "товаров". Negative counts leave negative remainders, so they always fall to
        // "товаров".
        int lastDigit = count % 10;

        if (lastDigit == 1) {
            return "товар";
        } else if (lastDigit >= 2 && lastDigit <= 4) {
            return "товара";
        } else {
            return "товаров";
        }
    }

    /**
     * Возвращает правильное окончание в зависимости от количества
     */
    public static String getPluralForNamedGoods(int count) {

        if (count % 100 > 10 && count % 100 < 20) {
            return "наименований товара";
        }

        int lastDigit = count % 10;

        if (lastDigit == 1) {
            return "наименование товара";
        } else if (lastDigit >= 2 && lastDigit <= 4) {
            return "наименования товара";
        } else {
            return "наименований товара";
        }
    }

    /**
     * Возвращает правильное окончание в зависимости от количества
     */
    public static String getPluralForDays(int count) {

        if (count % 100 > 10 && count % 100 < 20) {
            return "дней";
        }

        int lastDigit = count % 10;

        if (lastDigit == 1) {
            return "день";
        } else if (lastDigit >= 2 && lastDigit <= 4) {
            return "дня";
        } else {
            return "дней";
        }
    }

    /**
     * Возвращает строку "выбран" в правильной форме в зависимости от кол-ва выбранных элементов
     */
    public static String selected(final int count, Context context) {

        // Counts ending in 1 but not in 11, such as 1 and 21, pick selected_single and everything else
        // picks selected_plural. count is also passed as the format argument.
        int lastDigit = count % 10;
        String result;
        if (lastDigit == 1 && count % 100 != 11) {
            result = context.getResources().getString(R.string.selected_single, count);
        } else {
            result = context.getResources().getString(R.string.selected_plural, count);
        }

        return result;
    }

}
