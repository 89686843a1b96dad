/*
 * Builds one day cell of a calendar month view from a CalendarData model. The constructor reads
 * the cell's coin type and reward from the model lists at day - 1, loads the shared layout through
 * the primary asset manager, then calls updateView to choose text colour and coin visibility from
 * the mode and the day's position relative to today. Later calls such as setClaimed, setSelected,
 * setReward and setLevel toggle named actors inside the layout or write back into the model lists
 * at the same index. dispose unloads the layout once, matching the load done in the constructor.
 */
package app.calendar2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;
import app.config.GameAssets;
import app.game2.DailyLevelData;
import app.calendar.CalendarData;

public class DayCellView extends Group implements Disposable {
    boolean managed = true;
    private Group layout;
    private String layoutPath = "ccs/menu/dayView.json";

    private int year;                                       //年份
    private int month;                                        //当前月份
    private int day;                                        //当日期
    private String id;
    private int todayDay;                                    //当前天
    private int mode;                                        //mode:0,全部已领取。1，已领取+未领取。2，全部未领取。
    private boolean isToday;
    private boolean otherMonth;

    private int coinType;
    private int reward;

    private CalendarData calendarModel;

    boolean released = false;

    public DayCellView(CalendarData model, int day, int todayDay, int mode) {
        year = model.year;
        month = model.month;
        calendarModel = model;
        this.day = day;
        this.todayDay = todayDay;
        this.mode = mode;
        // No zero padding is applied, so month 3 and day 7 give an id ending in "-3-7".
        id = year + "-" + month + "-" + day;
        // otherMonth stays false when the model's month is the data's current month or the month
        // just before it, wrapping from 1 to 12: with data month 1, model month 12 gives false and
        // model month 11 gives true; with data month 5, month 4 gives false and month 3 gives
        // true.
        int dataMonth = DailyLevelData.instance.currentMonth.month;
        if (month == dataMonth) {
            otherMonth = false;
        } else {
            if (dataMonth == 1) {
                otherMonth = month != 12;
            } else {
                otherMonth = month != dataMonth - 1;
            }
        }
        // day is 1-based, so states (the coin: 1 copper, 2 gold) and rewards are read at day - 1 and day must lie within
        // their size.
        coinType = model.states.get(day - 1);
        // For modes other than 0, days after today never read a reward, so reward keeps its
        // default of 0.
        if (mode == 0 || day <= todayDay) {
            reward = model.rewards.get(day - 1);
        }

        if (managed) {
            released = false;
            // finishLoading blocks until every queued asset is loaded, so the get call below finds
            // the layout already available.
            GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
            GameAssets.getPrimaryManager().finishLoading();
        }
        // Each cell gets its own group built from the shared editor asset, so actors can be shown
        // or hidden per cell.
        layout = ((ManagerUIEditor) GameAssets.getPrimaryManager().get(layoutPath)).createGroup();
        addActor(layout);
        // The cell takes the layout's size so a parent container can place it.
        this.setSize(layout.getWidth(), layout.getHeight());
        updateView();
    }

    private void updateView() {
        Label dayTxt = layout.findActor("dayTxt");
        Actor copper = layout.findActor("copperCoin");
        Actor gold = layout.findActor("goldCoin");
        // Centred day numbers are nudged by digit shape: days 21 and 31 move right by 1, days 10
        // and 12 to 19 move left by 2, while 1, 11 and all other days keep their position.
        if (day != 1 && day != 11) {
            if (day % 10 == 1) {
                dayTxt.setX(dayTxt.getX(Align.center) + 1, Align.center);
            } else if (day / 10 == 1) {
                dayTxt.setX(dayTxt.getX(Align.center) - 2, Align.center);
            }
        }
        dayTxt.setText(day);
        // isToday is set true only in mode 1 for the cell whose day equals todayDay; modes 0 and 2
        // leave it false.
        isToday = false;
        if (mode == 0) {
            // A coinType of 0 shows the bright day number, 1 the copper coin and any other value
            // the gold coin.
            if (coinType == 0) {
                dayTxt.setVisible(true);
                dayTxt.setColor(222f / 255f, 238f / 255f, 1, 0.8f);
            } else if (coinType == 1) {
                copper.setVisible(true);
            } else {
                gold.setVisible(true);
            }
        } else if (mode == 1) {
            // In mode 1, past days show their coin or bright text, today additionally shows the
            // toDay marker when it has no coin, and later days show faint text at alpha 0.18.
            if (day < todayDay) {
                if (coinType == 0) {
                    dayTxt.setVisible(true);
                    dayTxt.setColor(222f / 255f, 238f / 255f, 1, 0.8f);
                } else if (coinType == 1) {
                    copper.setVisible(true);
                } else {
                    gold.setVisible(true);
                }
            } else if (day == todayDay) {
                if (coinType == 0) {
                    dayTxt.setVisible(true);
                    Actor toDay = layout.findActor("toDay");
                    toDay.setVisible(true);
                } else if (coinType == 1) {
                    copper.setVisible(true);
                } else {
                    gold.setVisible(true);
                }
                isToday = true;
            } else {
                dayTxt.setVisible(true);
                dayTxt.setColor(191f / 255f, 214f / 255f, 237f / 255f, 0.18f);
            }
        } else {
            // Every remaining mode shows only faint day text, whatever the coin type.
            dayTxt.setVisible(true);
            dayTxt.setColor(191f / 255f, 214f / 255f, 237f / 255f, 0.18f);
        }
    }

    public String getId() {
        return id;
    }

    public int getDay() {
        return day;
    }

    public int getReward() {
        return reward;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The daily level picked for this day, kept in the month model like the rewards; 0 means
     * none is assigned yet. Levels are 1-based.
     */
    public int getLevel() {
        return calendarModel.levels.get(day - 1);
    }

    public void setLevel(int level) {
        calendarModel.levels.set(day - 1, level);
    }

    /**
     * Only today's cell plays without a video; any other day is unlocked by watching one.
     */
    public boolean needsVideo() {
        // Because isToday can only be true in mode 1, every cell in modes 0 and 2 reports that a
        // video is needed.
        return !isToday;
    }

    public boolean isOtherMonth() {
        return otherMonth;
    }

    public void setReward(int coins) {
        reward = coins;
        // The model list is updated along with the field so the value survives after this view is
        // gone.
        calendarModel.rewards.set(day - 1, coins);
    }

    public void setClaimed(boolean claimed) {
        // Claiming hides the number and shows the coin for coin types 1 and 2; coin type 0 only
        // hides the number, and unclaiming reverses each step.
        if (claimed) {
            Actor dayTxt = layout.findActor("dayTxt");
            dayTxt.setVisible(false);
            if (coinType == 1) {
                Actor copper = layout.findActor("copperCoin");
                copper.setVisible(true);
            } else if (coinType == 2) {
                Actor gold = layout.findActor("goldCoin");
                gold.setVisible(true);
            }
        } else {
            Actor dayTxt = layout.findActor("dayTxt");
            dayTxt.setVisible(true);
            if (coinType == 1) {
                Actor copper = layout.findActor("copperCoin");
                copper.setVisible(false);
            } else if (coinType == 2) {
                Actor gold = layout.findActor("goldCoin");
                gold.setVisible(false);
            }
        }
    }

    public void setSelected(boolean selected) {
        if (selected) {
            // Any day other than today, or today once it has a coin, uses the select_pass
            // highlight; today without a coin swaps its toDay marker for select_noPass, and
            // deselecting restores the marker.
            if (day != todayDay) {
                Actor select_pass = layout.findActor("select_pass");
                select_pass.setVisible(true);
            } else {
                if (coinType != 0) {
                    Actor select_pass = layout.findActor("select_pass");
                    select_pass.setVisible(true);
                } else {
                    Actor toDay = layout.findActor("toDay");
                    toDay.setVisible(false);
                    Actor select_noPass = layout.findActor("select_noPass");
                    select_noPass.setVisible(true);
                }
            }
        } else {
            if (day != todayDay) {
                Actor select_pass = layout.findActor("select_pass");
                select_pass.setVisible(false);
            } else {
                if (coinType != 0) {
                    Actor select_pass = layout.findActor("select_pass");
                    select_pass.setVisible(false);
                } else {
                    Actor toDay = layout.findActor("toDay");
                    toDay.setVisible(true);
                    Actor select_noPass = layout.findActor("select_noPass");
                    select_noPass.setVisible(false);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // The released flag lets dispose run more than once while unloading the layout only once,
        // matching the single load call in the constructor.
        if (managed && !released) {
            released = true;
            GameAssets.getPrimaryManager().unload(layoutPath);
        }
    }

    public CalendarData getCalendarModel() {
        return calendarModel;
    }
}
