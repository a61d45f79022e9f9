package com.draremex.data;

import android.util.Log;

import org.apache.commons.lang.ArrayUtils;

/**
 * Parses tag-delimited HTTP response text into rows of pipe-separated fields. It holds no state,
 * so one instance can serve any number of calls.
 */
public class Processing {
    public Processing() {

    }

    /**
     * Функция парсинга строки, полученной при HTTP-запросе на наличие и содержимое любого входного параметра
     * @param arg : входной параметр для удаления всего, что до первого вхождения такого параметра и всего  , что после последнего вхождения такого параметра (последнего закрывающего тега)
     * @param str : строка ответа, в которой нужно найти тег arg
     * @return : возвращаем массив массивов String, где каждый элемент содержит в себе список параметров, причем порядок (группировка)  параметров сохраняется.
     */
    public String[][] parser(String arg, String str) {
        // String.valueOf makes a null response log as the text "null" before the null check below
        // returns.
        Log.i("HttpRequestProccessing", String.valueOf(str));
        Log.i("HttpRequestProccessing", arg);
        String[][] s_m = null;

        if (str == null) {
            return null;
        }

        // Both the opening and the closing tag must be present. Otherwise the result is null, just
        // as for a null response.
        if ((str.indexOf("<" + arg + ">") != -1) && (str.indexOf("</" + arg + ">") != -1)) {
            // Takes the text from 4 characters past the end of the first opening tag up to the
            // first closing tag. For example, "<orders><br>a|b</orders>" yields "a|b".
            String cutedStr = str
                    .substring(str.indexOf("<" + arg + ">") + ("<" + arg + ">").length() + 4,
                                    str.indexOf("</" + arg + ">"));

            // Each "<br>"-separated chunk becomes one row. An empty section gives a single row
            // holding one empty field.
            String[] s_str = cutedStr.split("<br>");
            s_m = new String[s_str.length][];
            for (int i = 0; i < s_str.length; i++) {
                // The limit of -1 keeps trailing empty fields. So "a||b|" splits to ["a", "", "b",
                // ""].
                s_m[i] = s_str[i].split("\\|", -1);
                for (int j = 0; j < s_m[i].length; j++) {
                    // Empty fields are dropped only for the "rating" tag. There, "a||b|" becomes
                    // ["a", "b"].
                    if (arg.equals("rating")) {
                        if (s_m[i][j].equals("")) {
                            String[] elem_str = s_m[i];
                            // Decrementing j re-checks the same index, because removal shifts the
                            // next field into it.
                            s_m[i] = (String[]) ArrayUtils.remove(elem_str, j--);
                        }
                    }
                }
            }
            return s_m;
        } else {
            return null;
        }
    }

    /**
     * Функция проверки наличия любого входного параметра, переданного функции
     * @param arg : входной параметр для проверки
     * @param str : строка, в которой нужно проверить наличие параметра arg
     * @return : возвращает true или false в зависимости от того, что параметр был найден
     */
    public Boolean parser_check(String arg, String str) {
        Boolean s_ret = false;
        if (str == null) {
            return false;
        }

        if ((str.indexOf("<" + arg + ">") != -1) && (str.indexOf("</" + arg + ">") != -1)) {
            s_ret = true;
        }
        return s_ret;
    }

}
