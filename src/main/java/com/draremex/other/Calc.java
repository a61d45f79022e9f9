/*
 * Computes the fare of the current trip from the state held in Global_vars, writes the results
 * back into it and pushes formatted strings to an optional OnTrackerCalcListener. getCalculation
 * builds a base from the distance sum, a minimum or feed sum, area additions and paid waiting. It
 * then layers tariff-option costs, start and finish prices, order surcharges, discount, fixed
 * order prices and order-wait charges before rounding and bonus deduction. Two totals run side by
 * side: summ ends as the finish sum and summ_min as the background price. calcSumTaximeter,
 * calcDiscount and getRoundSum serve only getCalculation, while Round stands alone.
 */
package com.draremex.other;

import com.draremex.data.Global_vars;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Calc {
    /**
     * Set to true by getCalculation whenever an active order exists; nothing in this class sets it
     * back to false.
     */
    boolean have_myorder = false;

    /**
     * The listener may be null, because every call to it in this class is guarded by a null check.
     */
    public Calc(OnTrackerCalcListener listener){
        setTrackerCalcListener(listener);
    }
    //-------------------функции связанные с расчетом-----------------------

    private OnTrackerCalcListener mListener;

    public void setTrackerCalcListener(OnTrackerCalcListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives ready-made display strings. showDiscount can be called twice in one calculation,
     * and the later call wins.
     */
    public interface OnTrackerCalcListener {
        void showTimeWait(String time_wait);

        void showDistance(String distance);

        void showSum(String summ);

        void showFinishSum(String summFinish);

        void showDiscount(String DiscountPercent, String DiscountSum);

        void showSatellites(String count_satellites);
    }

    //расчет налушей поездки
    public void getCalculation(Global_vars global_vars) {
        // Needs a tariff list and reads row getTarif_select()+1 of it, so selection 0 maps to row
        // 1. Without a list nothing is shown or stored.
        if(global_vars.getTarif_list() == null) return;
        // A NaN area addition would turn every later sum into NaN, so it is reset to 0 before use.
        if (Double.isNaN(global_vars.getSumm_area_add())) {
            global_vars.setSumm_area_add(0.0);
        }
        if(mListener!=null){
            mListener.showSatellites(String.valueOf(global_vars.getSatelit_fix()));
        }

        //время ожидания
        Date date = new Date(global_vars.getTime_wait() * 1000);
        // The Date is built from seconds times 1000 and formatted in GMT so no zone offset is
        // added. For example, 125 s shows as 02:05, and from 3600 s the hour is included, so 3725
        // s shows as 1:02:05.
        SimpleDateFormat sdf = global_vars.getTime_wait() >= 3600 ? new SimpleDateFormat("h:mm:ss", Locale.getDefault()) : new SimpleDateFormat("mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        if(mListener!=null){
            mListener.showTimeWait(sdf.format(date));
        }
        //минимальная сумма поездки
        String minp = global_vars.getTarif_list()[global_vars.getTarif_select()+1][2];
        // Column 2 of the selected row is the minimum trip price. An empty value leaves it at 0,
        // while a non-numeric one throws NumberFormatException.
        double min_price = 0.0;
        if(!minp.isEmpty()) {
            min_price = Double.parseDouble(minp);
        }
        if(mListener!=null){
            // Below 100000 the value is shown with one decimal: 12345 gives rint(123.45)/10 =
            // 12.3. From 100000 up it is divided by 1000, rounded and stripped of its trailing two
            // characters ".0", so 123456 gives "123".
            if (global_vars.getDistance() < 100000) {
                mListener.showDistance(Double.toString(Math.rint(global_vars.getDistance() / 100) / 10));
            } else {
                mListener.showDistance(Double.toString(Math.rint(global_vars.getDistance() / 1000)).substring(0, Double.toString(Math.rint(global_vars.getDistance() / 1000)).length() - 2));
            }
        }
        //расчитываем стоимость доставки
        double summ_dist;
        //если нет тайм-доб. платной подачи и МНОГОУРОВНЕВЫХ ТАРИФОВ, то берем именно минимальную сумму подачи
        if (global_vars.getT_downtime_add() == 1 || global_vars.getTarif_list()[global_vars.getTarif_select()+1][1].equals("0")) {
            // Feed cost is the distance sum plus the tariff minimum when T_downtime_add is 1 or
            // column 1 is "0"; otherwise it is the distance sum plus getSumm_dist_min.
            summ_dist = global_vars.getSumm_dist() + min_price; //приплюсовать локальную минимальную стоимость подачи
        } else {
            summ_dist = global_vars.getSumm_dist() + global_vars.getSumm_dist_min();
        }

        // wait is the number of paid waiting seconds: time_wait less the free seconds in column 5,
        // or 0 when column 5 is empty or not yet reached. For an order whose field 4 is non-empty,
        // the setting "t" applies that rule, "f" charges every waiting second and any other value
        // charges none.
        int wait;
        //для ожидания если предварительный заказ то ожидание нужно высчитывать по-другому, могут настройки быть такие - ожидание минимальное!
        if (global_vars.getMy_order_active() != null && !global_vars.getMy_order_active()[4].equals("")) {
            if (global_vars.getT_use_min_downtime_if_advance().equals("t")) {
                // The condition reduces to column 5 being non-empty and time_wait being at least
                // that value. For example, 400 s against 300 free seconds leaves 100 paid seconds.
                if ((global_vars.getTarif_list()[global_vars.getTarif_select()+1][5].equals("") || global_vars.getTime_wait() >= Integer.parseInt(global_vars.getTarif_list()[global_vars.getTarif_select()+1][5])) && !global_vars.getTarif_list()[global_vars.getTarif_select()+1][5].equals("")) {
                    wait = (global_vars.getTime_wait() - Integer.parseInt(global_vars.getTarif_list()[global_vars.getTarif_select()+1][5]));
                } else {
                    wait = 0;
                }
            } else if (global_vars.getT_use_min_downtime_if_advance().equals("f")) {
                wait = (global_vars.getTime_wait());
            } else {
                wait = 0;
            }
        } else {
            if ((global_vars.getTarif_list()[global_vars.getTarif_select()+1][5].equals("") || global_vars.getTime_wait() >= Integer.parseInt(global_vars.getTarif_list()[global_vars.getTarif_select()+1][5])) && !global_vars.getTarif_list()[global_vars.getTarif_select()+1][5].equals("")) {
                wait = (global_vars.getTime_wait() - Integer.parseInt(global_vars.getTarif_list()[global_vars.getTarif_select()+1][5]));
            } else {
                wait = 0;
            }
        }
        // Column 4 is an hourly rate applied to the paid seconds, so 600 s at 120 per hour costs
        // 20. An unparsable rate, such as an empty column, makes waiting free.
        double price_wait;
        try {
            price_wait = (wait) * (Double.parseDouble(global_vars.getTarif_list()[global_vars.getTarif_select()+1][4]) / 3600);
        } catch (NumberFormatException nfe) {
            nfe.fillInStackTrace();
            price_wait = 0;
        }

        // summ and summ_min start equal. Both are lifted to the tariff minimum when at or below
        // it, and then to the column 7 floor by calcSumTaximeter.
        double summ = (summ_dist) + global_vars.getSumm_area_add() + price_wait;
        double summ_min = summ_dist + global_vars.getSumm_area_add() + price_wait;

        if ((summ) <= min_price) {
            summ_min = min_price;
            summ = min_price;
        } else {
            summ_min = (summ);
        }
        summ_min = calcSumTaximeter(global_vars, summ_min);
        summ = calcSumTaximeter(global_vars, summ);
        //если существует заказ то начинаем работать с разрешенными по нему тарифными опциями, расчитываем
        if (global_vars.getMy_order_active() != null && global_vars.getMy_order_active().length > 24 && !global_vars.getMy_order_active()[24].equals("") && !global_vars.getTariff_add_list().isEmpty()) {
            double p_sum_add = 0;
            double st_sum_add = 0;
            String s_order_tarif = global_vars.getMy_order_active()[24];
            String[] s_ta = s_order_tarif.split(",");
            for (String aS_ta : s_ta) {
                for (int x = 0; x < global_vars.getTariff_add_list().size(); x++) {
                    if (aS_ta.equals(global_vars.getTariff_add_list(x).getId())) {
                        global_vars.getTariff_add_list(x).setChecked(true);
                        if (global_vars.getTariff_add_list(x).isPercentage()) {
                            p_sum_add = p_sum_add + global_vars.getTariff_add_list(x).getCost(); //проценты их нужно тоже плюсовать
                        } else {
                            st_sum_add = st_sum_add + global_vars.getTariff_add_list(x).getCost();
                        }

                    }

                }
            }
            global_vars.setPercent_tariff_add(p_sum_add);
            global_vars.setSumm_tarif_add(st_sum_add);
        }
        //стоимость тарифных опций
        summ = summ + (summ) * global_vars.getPercent_tariff_add();
        summ_min = summ_min + (summ_min) * global_vars.getPercent_tariff_add();
        summ = summ + global_vars.getSumm_tarif_add();
        summ_min = summ_min + global_vars.getSumm_tarif_add();

        //старотвая сумма
        summ = summ + global_vars.getPrice_start();
        summ_min = summ_min + global_vars.getPrice_start();

        //для экстренной тоже
        summ = summ + global_vars.getPrice_finish();
        summ_min = summ_min + global_vars.getPrice_finish();

        //поправки по заказу
        if (global_vars.getMy_order_active() != null) {
            have_myorder = true;
            // Order field 16 is a percent surcharge (10 multiplies by 1.1) and field 15 a fixed
            // addition. Each is used only when the order array is long enough and the value is
            // positive.
            if (global_vars.getMy_order_active().length >= 17 && !global_vars.getMy_order_active()[16].equals("") && Double.parseDouble(global_vars.getMy_order_active()[16]) > 0) {
                summ = summ * (1 + Double.parseDouble(global_vars.getMy_order_active()[16]) / 100);
                summ_min = summ_min * (1 + Double.parseDouble(global_vars.getMy_order_active()[16]) / 100);
            }
            if (global_vars.getMy_order_active().length >= 16 && !global_vars.getMy_order_active()[15].equals("") && Double.parseDouble(global_vars.getMy_order_active()[15]) > 0) {
                summ = summ + Double.parseDouble(global_vars.getMy_order_active()[15]);
                summ_min = summ_min + Double.parseDouble(global_vars.getMy_order_active()[15]);
            }
            //итоговая сумма поездки уменьшаем на размер скидки
            summ = calcDiscount(global_vars, summ, mListener);
            summ_min = calcDiscount(global_vars, (summ_min), mListener);
            //если задан дисп или экстренный тариф, то устанавливаем эту сумму конечной
            if (!global_vars.getMy_order_active()[11].equals("") && Integer.parseInt(global_vars.getMy_order_active()[11]) == 1 && !global_vars.getMy_order_active()[10].equals("")) {
                summ = Double.parseDouble(global_vars.getMy_order_active()[10]) + price_wait;
            }
            if (!global_vars.getMy_order_active()[11].equals("") && Integer.parseInt(global_vars.getMy_order_active()[11]) == 2 && !global_vars.getMy_order_active()[10].equals("")) {
                summ = Double.parseDouble(global_vars.getMy_order_active()[10]);
            }
            //если задана минималка, то расчитываем теневую стоимость
            if (!global_vars.getMy_order_active()[11].equals("") && Integer.parseInt(global_vars.getMy_order_active()[11]) == 3 && !global_vars.getMy_order_active()[10].equals("")) {
                summ = Double.parseDouble(global_vars.getMy_order_active()[10]) + price_wait;
                summ_min = summ_min + (Double.parseDouble(global_vars.getMy_order_active()[10]) - summ + price_wait);
                global_vars.setBackground_price(summ_min);
            }
            if (!global_vars.getMy_order_active()[11].equals("") && Integer.parseInt(global_vars.getMy_order_active()[11]) == 4 && !global_vars.getMy_order_active()[10].equals("")) {
                summ = Double.parseDouble(global_vars.getMy_order_active()[10]);
                summ_min = summ_min + (Double.parseDouble(global_vars.getMy_order_active()[10]) - summ);
                global_vars.setBackground_price(summ_min);
            }
            //минимальная стоимость поездки имеет приоритет перед скидкой
            if (global_vars.isMinPricePriorityBeforeDiscount()) {
                summ = calcSumTaximeter(global_vars, summ);
                summ_min = calcSumTaximeter(global_vars, summ_min);
            }
        } else {
            // With no active order the discount display is reset, and no surcharge, discount or
            // fixed price applies.
            if (mListener != null) {
                mListener.showDiscount("00.00", "00.00");
            }
        }
        // Column 8 is an hourly rate for time waited under the order, added to both totals; for
        // example, 300 s at 60 per hour adds 5.
        if (global_vars.getTarif_list()[global_vars.getTarif_select()+1].length > 8 && !global_vars.getTarif_list()[global_vars.getTarif_select()+1][8].equals("") && Double.parseDouble(global_vars.getTarif_list()[global_vars.getTarif_select()+1][8]) > 0) {
            double price_wait_order = (global_vars.getTime_order_wait() * Double.parseDouble(global_vars.getTarif_list()[global_vars.getTarif_select()+1][8]) / 3600);
            summ = summ + price_wait_order;
            //минимальная сумма тоже должна учитывать время ожидания под заказом
            summ_min += (global_vars.getTime_order_wait() * Double.parseDouble(global_vars.getTarif_list()[global_vars.getTarif_select()+1][8]) / 3600);
            //в отдельную переменную запишем сумму ожидания по заказу которая учитывает мин сумму
            global_vars.setBackground_price(summ_min);
        }
        // With a manually set price, the finish sum and bonus values are not updated and no sum is
        // shown.
        if (global_vars.isPriceManually()) {
            return;
        }
        // Totals above 1000 are rounded to whole units and others to one decimal, so 523.46
        // becomes rint(5234.6)/10 = 523.5. A positive getSumm_correct then acts as a lower bound
        // for both values.
        global_vars.setSumm_finish((summ) > 1000 ? Math.rint(summ) : (Math.rint((summ) * 10)) / 10);
        global_vars.setBackground_price((summ_min) > 1000 ? Math.rint((summ_min)) : (Math.rint((summ_min) * 10)) / 10);
        if (global_vars.getSumm_correct() > 0 && global_vars.getSumm_finish() < global_vars.getSumm_correct()) {
            global_vars.setSumm_finish(global_vars.getSumm_correct());
        }
        if (global_vars.getSumm_correct() > 0 && global_vars.getBackground_price() < global_vars.getSumm_correct()) {
            global_vars.setBackground_price(global_vars.getSumm_correct());
        }
        //округление
        if (global_vars.getT_round() == 1) {
            global_vars.setSumm_finish(Math.round(global_vars.getSumm_finish()));
            global_vars.setBackground_price((double) Math.round(global_vars.getBackground_price()));
        } else if (global_vars.getT_round() >= 2) {
            global_vars.setSumm_finish(getRoundSum(global_vars.getSumm_finish(), global_vars.getT_round()));
            global_vars.setBackground_price(getRoundSum(global_vars.getBackground_price(), global_vars.getT_round()));
        }
        //вычитание бонусов, есть ли
        if (global_vars.getMy_order_active() != null && global_vars.getMy_order_active().length > 25 && !global_vars.getMy_order_active()[25].equals("") && Double.parseDouble(global_vars.getMy_order_active()[25]) > 0) {
            if ((global_vars.getSumm_finish() - Double.parseDouble(global_vars.getMy_order_active()[25])) < 0) {
                global_vars.setSumm_finish_with_bonuses(0.0);
            } else {
                global_vars.setSumm_finish_with_bonuses(global_vars.getSumm_finish() - Double.parseDouble(global_vars.getMy_order_active()[25]));
            }
            if (Double.parseDouble(global_vars.getMy_order_active()[25]) > global_vars.getSumm_finish()) {
                global_vars.setSumm_bonus_fact(global_vars.getSumm_finish());
            } else {
                global_vars.setSumm_bonus_fact(Double.parseDouble(global_vars.getMy_order_active()[25]));
            }
            if (mListener != null) {
                // The 1000 threshold matches the rounding above: whole values are shown with ".0"
                // cut off; the sum less the bonus loses only a trailing ".0".
                if ((summ) > 1000) {
                    mListener.showFinishSum(Double.toString(global_vars.getSumm_finish()).substring(0, Double.toString(global_vars.getSumm_finish()).length() - 2));
                    mListener.showSum(Double.toString(global_vars.getSumm_finish_with_bonuses()).replaceAll("\\.0$", ""));
                } else {
                    mListener.showFinishSum(String.format("%s", global_vars.getSumm_finish()));
                    mListener.showSum(new DecimalFormat("0.0").format(global_vars.getSumm_finish_with_bonuses()).replace(",", "."));
                }
            }
        } else {
            global_vars.setSumm_bonus_fact(0.0);
            global_vars.setSumm_finish_with_bonuses(0.0);
            if (mListener != null) {
                // Above 1000 the finish sum was rounded to whole units, so cutting the last two
                // characters removes ".0" and 1234.0 shows as 1234.
                if ((summ) > 1000) {
                    mListener.showSum(Double.toString(global_vars.getSumm_finish()).substring(0, Double.toString(global_vars.getSumm_finish()).length() - 2));
                } else {
                    mListener.showSum(Double.toString(global_vars.getSumm_finish()));
                }
            }
        }
    }

    /**
     * Raises a sum at or below the column 7 floor to that floor. With Disp_start_price_after_stop
     * "f" the floor always applies, with "t" only while the tracker is off, and with any other
     * value never. An empty or missing column leaves the sum unchanged.
     */
    private double calcSumTaximeter(Global_vars global_vars, double summ){
        if(global_vars.getTarif_list()[global_vars.getTarif_select() + 1].length >7 && !global_vars.getTarif_list()[global_vars.getTarif_select() + 1][7].equals("")){
            if(summ <= Double.parseDouble(global_vars.getTarif_list()[global_vars.getTarif_select() + 1][7]) && global_vars.getDisp_start_price_after_stop().equals("f") ){
                summ = Double.parseDouble(global_vars.getTarif_list()[global_vars.getTarif_select() + 1][7]);
            }else if (summ <= Double.parseDouble(global_vars.getTarif_list()[global_vars.getTarif_select() + 1][7]) && global_vars.getDisp_start_price_after_stop().equals("t") && !global_vars.isTracker_on()){
                summ = Double.parseDouble(global_vars.getTarif_list()[global_vars.getTarif_select() + 1][7]);
            }
        }

        return summ;
    }

    //Функция расчета суммы попутки с учетом скидки
    private double calcDiscount(Global_vars global_vars,double sum, OnTrackerCalcListener mListener) {
        // Order field 12 is the discount value and field 13 its kind: 0 for a fixed amount, 1 for
        // a percentage. A zero value, an empty value or another kind leaves the sum unchanged and
        // reports 0.0 for both figures.
        double discounted_sum = 0;
        double summDiscountOut = 0;
        double sumDiscount = 0;
        if(!global_vars.getMy_order_active()[12].equals("") && !global_vars.getMy_order_active()[13].equals("") && Double.parseDouble(global_vars.getMy_order_active()[12]) != 0 && Integer.parseInt(global_vars.getMy_order_active()[13]) == 0) {
            // A fixed amount of 50 on 400 gives 350.0 and a shown percentage of 12.5, both rounded
            // to two decimals.
            discounted_sum = Math.rint((sum - Double.parseDouble(global_vars.getMy_order_active()[12]))*100) / 100;
            summDiscountOut = Math.rint((Double.parseDouble(global_vars.getMy_order_active()[12]) / sum * 100)*100) / 100;
            sumDiscount = Double.parseDouble(global_vars.getMy_order_active()[12]);
        }else if (!global_vars.getMy_order_active()[12].equals("") && !global_vars.getMy_order_active()[13].equals("") && Double.parseDouble(global_vars.getMy_order_active()[12]) != 0 && Integer.parseInt(global_vars.getMy_order_active()[13]) == 1) {
            // A percentage of 10 on 400 gives 360.0, and the money amount is rint(10 * 400) / 100
            // = 40.0.
            discounted_sum = Math.rint(((1 - (Double.parseDouble(global_vars.getMy_order_active()[12])) / 100) * sum)*100) / 100;
            summDiscountOut = Double.parseDouble(global_vars.getMy_order_active()[12]);
            sumDiscount = Math.rint((Double.parseDouble(global_vars.getMy_order_active()[12]) * sum))/100;
        } else{
            discounted_sum = sum;
            sumDiscount = 0;
        }
        // Stores the actual reduction, sum less discounted_sum, in every branch; it is 0 when no
        // discount applies.
        global_vars.setSumDiscount(sum - discounted_sum);
        if (mListener != null) {
            mListener.showDiscount(Double.toString(summDiscountOut), Double.toString((sumDiscount)));
        }
        return discounted_sum;
    }


    private double getRoundSum(double mSum, int mRoundStep) {
        int newSum;
        // Rounds to the nearest multiple of the step, with halves going up: with step 10, 44 gives
        // 40, while 45 or 47 give 50. The int cast drops any fraction and limits the result to the
        // int range.
        if (mSum % mRoundStep < mRoundStep / 2.0) {
            newSum = (int) (mSum / mRoundStep) * mRoundStep;
        } else {
            newSum = (int) (mSum / mRoundStep) * mRoundStep + mRoundStep;
        }
        return newSum;
    }

    //математическая функция для округления
    public static double Round(double value, int places) {
        // Going through Double.toString keeps the printed decimal form, so Round(2.675, 2) gives
        // 2.68 instead of the 2.67 the binary value would round to. Negative places throw
        // IllegalArgumentException.
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
