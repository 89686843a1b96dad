/*
 * Builds a full-screen daily-challenge calendar page: it loads a UI layout and per-month cup
 * textures, clones template actors from the layout into one day grid and one cup progress strip
 * per month, and lays those pages side by side in a horizontal scroll pane. The field viewedIndex
 * is the page being shown; the prev and next arrows, the swipe-tracking action on the pane and
 * scrollToToday all write it, and the pane's per-frame action snaps the scroll and the title to
 * it. selectedDay holds the chosen day cell, and a per-frame action switches the play control
 * between a play button, an ad button and a spinner for that day. Pressing play may show a video,
 * then records the day on the game object and opens the game screen. Order matters in
 * construction: findCurrentDay runs before the grids are built, and the screen-fit methods run
 * before the templates are measured and cloned.
 */
package app.calendar2;

import app.game.BaseGameScreen;
import app.game.Overlays;
import app.calendar.CupsShowPanel;
import app.calendar.DailyDetailPanel;
import app.config.GameAssets;
import app.config.ScreenConfig;
import app.game2.DailyLevelData;
import app.game2.SoundPaths;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.PoolGameBase;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import widget.ProgressBar;

import app.calendar.CalendarData;
import display.ScreenMetrics;
import listener.ScaleClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import audio.AudioManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;

public class DailyRewardPage extends Group implements Disposable{
    public DailyRewardPage(){

        // The layout and each month's three cup textures are queued, and finishLoading blocks
        // until they are in memory, because buildCupGroup later fetches the textures with get,
        // which only returns loaded assets. The same path pattern appears here, in buildCupGroup
        // and in dispose, so a change to one must be copied to all three.
        GameAssets.getPrimaryManager().load(dailyViewPath, ManagerUIEditor.class,new ManagerUILoader.ManagerUIParameter("ccs/"));
        for(int i=0;i<DailyLevelData.instance.months.size;i++){
            GameAssets.getPrimaryManager().load("ccs/pics/game/cups/copper/"+DailyLevelData.instance.months.get(i).monthName+".png", Texture.class,ManagerUILoader.textureParameter);
            GameAssets.getPrimaryManager().load("ccs/pics/game/cups/silver/"+DailyLevelData.instance.months.get(i).monthName+".png", Texture.class,ManagerUILoader.textureParameter);
            GameAssets.getPrimaryManager().load("ccs/pics/game/cups/gold/"+DailyLevelData.instance.months.get(i).monthName+".png", Texture.class,ManagerUILoader.textureParameter);
        }
        GameAssets.getPrimaryManager().finishLoading();

        // createGroup builds a fresh actor tree from the loaded layout; every template actor
        // looked up by findActors lives inside it.
        pageGroup= ((ManagerUIEditor) GameAssets.getPrimaryManager().get(dailyViewPath)).createGroup();
        screenWidth = ScreenMetrics.get().getWidth();
        screenHeight = ScreenMetrics.get().getHeight();
        xOffset = ScreenMetrics.get().getOffsetX();
        bottomInset = ScreenMetrics.get().getOffsetY();

        // The layout's background is hidden and replaced by a nine-patch built from its region,
        // with 1-pixel left, right and bottom borders and a 150-pixel top border, so stretching it
        // to the full screen does not stretch that top band vertically.
        Image bgTarget=(Image)pageGroup.findActor("bg");//背景图
        bgTarget.setVisible(false);
        bgTile=new Image(new NinePatch(new TextureRegion(((TextureRegionDrawable)bgTarget.getDrawable()).getRegion()),1,1,150,1));
        bgTile.setSize(screenWidth,screenHeight);
        bgTile.setPosition(screenWidth/2f,screenHeight/2f, Align.center);
        addActor(bgTile);

        pageGroup.setSize(screenWidth, screenHeight);
        // The page is centered on the screen and then lowered by ScreenConfig.offset.
        pageGroup.setPosition(screenWidth / 2f, screenHeight / 2f-ScreenConfig.offset, Align.center);
        addActor(pageGroup);

        // The template fields used from here on are assigned by this call, so nothing that reads
        // them may move above it.
        findActors();//查找actor

        detailButton.setTouchable(Touchable.enabled);
        detailButton.addListener(new ScaleClickListener(detailButton, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                getStage().addActor(new DailyDetailPanel(false));
                AudioManager.instance.play(SoundPaths.levelSelectClickSound);
            }
        });

        pageGroup.findActor("bg").setTouchable(Touchable.enabled);

        //查找当前选中的日期
        findCurrentDay();

        //初始化标题
        dateLabel.setText(formatMonthTitle(DailyLevelData.instance.currentMonth.year,DailyLevelData.instance.currentMonth.month));

        //初始化有效上个月按钮
        final int lastIndex=DailyLevelData.instance.months.size-1;

        // The left arrow pair is moved into a new 70x70 group placed where the bright arrow's
        // center was, and both arrows are centered at (35, 35), the middle of that group; addActor
        // takes each arrow out of its old parent. The bright arrow is added last so it draws over
        // the dark one, and hiding it leaves only the dark arrow showing.
        leftBright.setVisible(true);
        prevButton = new Group();
        prevButton.setSize(70,70);
        prevButton.setPosition(leftBright.getX(Align.center), leftBright.getY(Align.center), Align.center);
        leftBright.getParent().addActor(prevButton);
        leftDark.setPosition(35f,35f,Align.center);
        leftBright.setPosition(35f,35f,Align.center);

        prevButton.addActor(leftDark);
        prevButton.addActor(leftBright);

        prevButton.setTouchable(Touchable.enabled);
        // A click only steps viewedIndex back, clamped at 0; the scroll pane's action below reads
        // it on a frame with no drag in progress and scrolls and retitles to match.
        prevButton.addListener(new ScaleClickListener(prevButton,0.9f){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                viewedIndex--;
                if(viewedIndex <= 0){
                    viewedIndex=0;
                }
            }
        });

        rightBright.setVisible(true);
        nextButton = new Group();
        nextButton.setSize(70, 70);
        nextButton.setPosition(rightBright.getX(Align.center), rightBright.getY(Align.center), Align.center);
        rightBright.getParent().addActor(nextButton);
        rightBright.setPosition(35f,35f,Align.center);
        rightDark.setPosition(35f,35f,Align.center);

        nextButton.addActor(rightDark);
        nextButton.addActor(rightBright);

        // Runs every frame, since returning false keeps the action attached: on the first page the
        // bright arrow is hidden and the button stops taking touches, on any other page both are
        // restored.
        prevButton.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if(viewedIndex==0){
                    leftBright.setVisible(false);
                    prevButton.setTouchable(Touchable.disabled);
                }else{
                    leftBright.setVisible(true);
                    prevButton.setTouchable(Touchable.enabled);
                }
                return false;
            }
        });

        nextButton.setTouchable(Touchable.enabled);
        // Mirror of the left arrow: a click steps viewedIndex forward, clamped at lastIndex, the
        // index of the last month.
        nextButton.addListener(new ScaleClickListener(nextButton,0.9f){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                AudioManager.instance.play(SoundPaths.settingClickSound);
                viewedIndex++;
                if(viewedIndex > lastIndex){
                    viewedIndex=lastIndex;
                }
            }
        });
        // Same per-frame check as the left arrow, made against the last page instead of the first.
        nextButton.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if(viewedIndex==lastIndex){
                    rightBright.setVisible(false);
                    nextButton.setTouchable(Touchable.disabled);
                }else{
                    rightBright.setVisible(true);
                    nextButton.setTouchable(Touchable.enabled);
                }
                return false;
            }
        });

        // A new group takes the play button's size and position in its parent and becomes the
        // touch target; the play, ad, ad-loading and spinner actors are all centered inside it so
        // they stack in one place and the per-frame action can switch between them by visibility.
        playArea = new Group();
        playArea.setSize(playButton.getWidth(),playButton.getHeight());
        playArea.setPosition(playButton.getX(),playButton.getY());
        playButton.getParent().addActor(playArea);
        playButton.setPosition(playArea.getWidth()/2f,playArea.getHeight()/2f,Align.center);
        playAd.setPosition(playArea.getWidth()/2f,playArea.getHeight()/2f,Align.center);
        playAdLoading.setPosition(playArea.getWidth()/2f,playArea.getHeight()/2f,Align.center);
        loadingPic.setPosition(playArea.getWidth()/2f,playArea.getHeight()/2f,Align.center);
        playArea.addActor(playButton);
        playArea.addActor(playAd);
        playArea.addActor(playAdLoading);
        playArea.addActor(loadingPic);

        // The red dot sits on the play area's top-right corner, 4 pixels in from each edge; its
        // visibility comes from redDotPending and is set once, here.
        redDot.setPosition(playArea.getWidth() - 4f,playArea.getHeight() - 4f,Align.center);
        playArea.addActor(redDot);
        if(DailyLevelData.instance.redDotPending){
            redDot.setVisible(true);
        }else{
            redDot.setVisible(false);
        }

        playArea.setTouchable(Touchable.enabled);
        playArea.addListener(new PlayButtonListener(playArea,0.9f));//播放按钮监听

        //加载按钮状态更新
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Evaluated every frame and skipped while no day is selected. A day that needs no
                // video shows the plain play button. A day that needs one shows the ad button only
                // when the "dailyVideo" ad is ready and the network is connected; otherwise the
                // loading button and spinner show and touches are blocked, so play cannot start
                // without the video.
                if(selectedDay!=null){
                    if(!selectedDay.needsVideo()){
                        playButton.setVisible(true);
                        playAd.setVisible(false);
                        playAdLoading.setVisible(false);
                        loadingPic.setVisible(false);
                        playArea.setTouchable(Touchable.enabled);
                    }else{
                        if(PoolGame.getInstance().screenManager.ads.isVideoReady("dailyVideo")&& PoolGame.getInstance().screenManager.network.isConnected()){
                            playAd.setVisible(true);
                            playAdLoading.setVisible(false);
                            loadingPic.setVisible(false);
                            playArea.setTouchable(Touchable.enabled);
                        }else{
                            playAd.setVisible(false);
                            playAdLoading.setVisible(true);
                            loadingPic.setVisible(true);
                            playArea.setTouchable(Touchable.disabled);
                        }
                    }
                }
                return false;
            }
        });
        // Turns the spinner a full turn every 2 seconds around its center, forever; the negative
        // angle makes it turn clockwise.
        loadingPic.setOrigin(Align.center);
        loadingPic.addAction(forever(com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(-360f,2f)));

        //左右适配
        if(ScreenMetrics.get().getWidthRatio()>1){
            // Screens wider than the design get everything shifted and widened by applyXOffset;
            // only when the width ratio does not exceed 1 can a taller screen get
            // applyExtraHeight, so at most one of the two runs. This step must follow the creation
            // of prevButton, nextButton and playArea, which applyXOffset moves, and precede the
            // template measurements and clones below, which pick up the new sizes and extraHeight.
            applyXOffset();
        }else if(ScreenMetrics.get().getHeightRatio()>1){
            applyExtraHeight();
        }

        // Measured after the screen fit, so each page is as wide as the widened calendar group.
        calendarGroup = (Group) pageGroup.findActor("group_calendar");
        // The layout's grid and cup group serve only as templates: they stay hidden and each month
        // gets its own copies from buildDayGrid and buildCupGroup.
        calendarGrid.setVisible(false);
        calendarWidth=calendarGroup.getWidth();
        calendarHeight=calendarGroup.getHeight();

        daysNumStyle = daysNumLabel.getStyle();
        dayNumStyle = dayNumLabel.getStyle();
        cupGroup.setVisible(false);

        monthsGroup = new Group();
        // The strip is sized to five page widths and one page height.
        monthsGroup.setSize(calendarWidth*5,calendarHeight);
        monthTitles = new Array<String>();
        for(int i=0;i<DailyLevelData.instance.months.size;i++){
            CalendarData monthData=DailyLevelData.instance.months.get(i);
            // buildDayGrid also appends the month's title, keeping monthTitles indices equal to
            // month indices, and sets selectedDay from currentMonth and currentDay, which
            // findCurrentDay set earlier.
            Group dayView = buildDayGrid(monthData, monthData.current, i);
            // Month i is centered at calendarWidth * (i + 0.5), so page i spans i * calendarWidth
            // to (i + 1) * calendarWidth; with 720-wide pages, month 2 is centered at 1800.
            dayView.setPosition(calendarWidth * (i + 0.5f), calendarGrid.getY(Align.center), Align.center);
            Group cupView=buildCupGroup(monthData);
            cupView.setPosition(calendarWidth * (i + 0.5f), cupGroup.getY(Align.center), Align.center);
            // The name "monthGroup_" plus the month index is how the scroll action and
            // scrollToToday find a page's left edge; the cup view is added before the day grid, so
            // it draws beneath it.
            dayView.setName("monthGroup_"+i);
            monthsGroup.addActor(cupView);
            monthsGroup.addActor(dayView);
        }
        monthPager = new ScrollPane(monthsGroup);
        monthPager.setSize(calendarWidth,calendarHeight);
        monthPager.scrollTo(0,calendarWidth,monthsGroup.getHeight()-calendarGrid.getHeight(),monthsGroup.getHeight());
        monthPager.setPosition(calendarGroup.getX(Align.center),calendarGroup.getY(Align.center), Align.center);
        monthPager.setOrigin(Align.center);
        monthPager.setTouchable(Touchable.enabled);

        // Overscroll is off on both axes, so drags stop at the strip's edges instead of bouncing
        // past them.
        monthPager.setOverscroll(false,false);
        // layout computes the pane's scroll limits; setScrollX clamps to those limits, so it must
        // come after this call.
        monthPager.layout();

        monthPager.setScrollX(monthsGroup.findActor("monthGroup_"+currentMonth).getX(Align.left));
        // updateVisualScroll jumps the displayed position straight to the target instead of
        // animating toward it from 0.
        monthPager.updateVisualScroll();
        pageGroup.addActor(monthPager);
        // viewedIndex starts at the month findCurrentDay picked, so the first frame of the action
        // below holds that page.
        viewedIndex=currentMonth;
        monthPager.addAction(new Action() {
                        // lastMonth is the page the pane last settled on; it starts at 0 and is
                        // copied from viewedIndex on every frame without a drag.
                        int lastMonth;
                        @Override
                        public boolean act(float delta) {
                            // x is the left edge of the settled page; every test below compares
                            // the visual scroll with it.
                            float x=monthsGroup.findActor("monthGroup_"+lastMonth).getX(Align.left);
                            // While a fling runs, a visual scroll on either side of x moves
                            // viewedIndex one page that way, clamped to 0 through lastIndex. The
                            // viewedIndex == lastMonth guard allows only one step away from the
                            // settled page until the pane settles again.
                            if(monthPager.isFlinging()){
                                if(monthPager.getVisualScrollX()<x){
                                    if(viewedIndex==lastMonth){
                                        viewedIndex--;
                                        if(viewedIndex <= 0){
                                            viewedIndex=0;
                                        }
                                    }
                                }else if(monthPager.getVisualScrollX()>x){
                                    if(viewedIndex==lastMonth){
                                        viewedIndex++;
                                        if(viewedIndex > lastIndex){
                                            viewedIndex=lastIndex;
                                        }
                                    }
                                }
                            }
                            // With no drag in progress, the pane is held on viewedIndex's page
                            // every frame: velocity is zeroed, lastMonth catches up, the scroll is
                            // set to that page's left edge and the title to its month. This is
                            // also how arrow clicks and scrollToToday take effect on screen.
                            if(!monthPager.isPanning()){
                                monthPager.setVelocityX(0);
                                lastMonth=viewedIndex;
                                monthPager.setScrollX(monthsGroup.findActor("monthGroup_"+viewedIndex).getX(Align.left));
                                dateLabel.setText(monthTitles.get(viewedIndex));
                            }else{
                                // During a drag the page changes only once the visual scroll is
                                // more than 60% of a page from x. With 720-wide pages settled on
                                // page 2 (x = 1440), dragging below 1008 picks page 1 and past
                                // 1872 picks page 3; the snap and title change wait until the drag
                                // ends.
                                if(monthPager.getVisualScrollX()<x-calendarWidth*0.6f){
                                    if(viewedIndex==lastMonth){
                                        viewedIndex--;
                                        if(viewedIndex <= 0){
                                            viewedIndex=0;
                                        }
                                    }
                                }else if(monthPager.getVisualScrollX()>x+calendarWidth*0.6f){
                                    if(viewedIndex==lastMonth){
                                        viewedIndex++;
                                        if(viewedIndex > lastIndex){
                                            viewedIndex=lastIndex;
                                        }
                                    }
                                }
                            }
                            return false;
                        }
                    });
    }

    /**
     * Makes a new Image drawing the template's texture region, centered where the template's
     * center is in its own parent. The copy takes the region's natural size, not the template's
     * current size, so callers set the size again where a template was resized.
     */
    private Image copyImage(Image origin){

        Image showImage=new Image(new TextureRegion(((TextureRegionDrawable)origin.getDrawable()).getRegion()));
        showImage.setPosition(origin.getX(Align.center),origin.getY(Align.center),Align.center);
        return showImage;
    }

    /**
     * Builds one month's cup strip from copies of the hidden cup templates, in a group sized like
     * the template group so the copied positions line up. Three milestones sit along the progress
     * bar, at day 10, day 20 and the month's full count, each with a cup image and either a hook,
     * when reached, or its day number.
     */
    private Group buildCupGroup(CalendarData monthData){
        Group cupGroup=new Group();

        cupGroup.setSize(this.cupGroup.getWidth(),this.cupGroup.getHeight());

        // The background copy is stretched to the screen width and to the template height plus
        // extraHeight, matching the widening and growth the screen-fit methods give the template.
        Image showImage=copyImage(cupBg);
        showImage.setWidth(screenWidth);
        showImage.setHeight(showImage.getHeight()+extraHeight);
        showImage.setPosition(cupGroup.getWidth()/2f,cupGroup.getHeight()/2f,Align.center);
        cupGroup.addActor(showImage);

        showImage=copyImage(progressBack);
        cupGroup.addActor(showImage);

        // The front bar copy is wrapped in a ProgressBar, whose fill is set from the day counts at
        // the end of this method.
        Image progressImage=copyImage(progressFront);
        ProgressBar progressBar=new ProgressBar(progressImage);
        cupGroup.addActor(progressImage);

        showImage=copyImage(coinProgress);
        cupGroup.addActor(showImage);

        showImage=copyImage(daysBg);
        cupGroup.addActor(showImage);

        // The copy gets its own listener, since a new Image carries none of the template's
        // listeners; a click opens the cups panel.
        showImage=copyImage(cupButton);
        showImage.setTouchable(Touchable.enabled);
        showImage.addListener(new ScaleClickListener(showImage, 0.9f) {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                getStage().addActor(new CupsShowPanel(false));
                AudioManager.instance.play(SoundPaths.levelSelectClickSound);
            }
        });
        cupGroup.addActor(showImage);

        // Milestone x positions are progressXMin + milestone / totalDays * progressWidth: with a
        // bar from 100 to 400 (width 300) and 30 days, day 10 sits at 200, day 20 at 300 and the
        // full month at the bar's right end, 400.
        float progressWidth=progressImage.getWidth();
        float progressXMin=progressImage.getX(Align.left);

        // These are the textures queued in the constructor; AssetManager.get throws for any month
        // whose textures are not loaded.
        Actor copperCup=new Image(GameAssets.getPrimaryManager().get("ccs/pics/game/cups/copper/"+monthData.monthName+".png", Texture.class));
        Actor silverCup=new Image(GameAssets.getPrimaryManager().get("ccs/pics/game/cups/silver/"+monthData.monthName+".png", Texture.class));
        Actor goldCup=new Image(GameAssets.getPrimaryManager().get("ccs/pics/game/cups/gold/"+monthData.monthName+".png", Texture.class));
        Actor numberText;

        int totalDays=monthData.dayCount;
        int progress=monthData.completedCount;

        // Each label gets a new style copied from the template's, so no label shares a style
        // object with the template.
        Label.LabelStyle daysNumLabelStyle = new Label.LabelStyle(daysNumStyle);
        // The count reads completed over total days, for example "12/30".
        numberText = new Label(progress + "/" + totalDays, daysNumLabelStyle);
        numberText.setPosition(daysNumLabel.getX(Align.center),daysNumLabel.getY(Align.center),Align.center);
        cupGroup.addActor(numberText);

        // A reached milestone shows a hook copy at the template hook's height; an unreached one
        // shows its day number at the template number label's height instead. The same rule
        // repeats for day 20 and for the full count.
        if(progress>=10){
            showImage=copyImage(hookIcon);
            showImage.setPosition(progressXMin+10f/totalDays*progressWidth,hookIcon.getY(Align.center),Align.center);
            cupGroup.addActor(showImage);
        }else{
            Label.LabelStyle dayNumLabelStyle = new Label.LabelStyle(dayNumStyle);
            numberText = new Label("10", dayNumLabelStyle);
            numberText.setPosition(progressXMin+10f/totalDays*progressWidth,dayNumLabel.getY(Align.center),Align.center);
            cupGroup.addActor(numberText);
        }

        // Each cup is scaled to 45% around its center and centered on the bar's vertical middle at
        // its milestone.
        copperCup.setOrigin(Align.center);
        copperCup.setScale(0.45f);
        copperCup.setPosition(progressXMin+10f/totalDays*progressWidth,progressImage.getY(Align.center),Align.center);
        cupGroup.addActor(copperCup);

        if(progress>=20){
            showImage=copyImage(hookIcon);
            showImage.setPosition(progressXMin+20f/totalDays*progressWidth,hookIcon.getY(Align.center),Align.center);
            cupGroup.addActor(showImage);
        }else{
            Label.LabelStyle dayNumLabelStyle = new Label.LabelStyle(dayNumStyle);
            numberText = new Label("20", dayNumLabelStyle);
            numberText.setPosition(progressXMin+20f/totalDays*progressWidth,dayNumLabel.getY(Align.center),Align.center);
            cupGroup.addActor(numberText);
        }
        silverCup.setOrigin(Align.center);
        silverCup.setScale(0.45f);
        silverCup.setPosition(progressXMin+20f/totalDays*progressWidth,progressImage.getY(Align.center),Align.center);
        cupGroup.addActor(silverCup);

        if(progress>=totalDays){
            showImage=copyImage(hookIcon);
            showImage.setPosition(progressXMin+progressWidth,hookIcon.getY(Align.center),Align.center);
            cupGroup.addActor(showImage);
        }else{
            Label.LabelStyle dayNumLabelStyle = new Label.LabelStyle(dayNumStyle);
            numberText = new Label(totalDays+"", dayNumLabelStyle);
            numberText.setPosition(progressXMin+progressWidth,dayNumLabel.getY(Align.center),Align.center);
            cupGroup.addActor(numberText);
        }
        goldCup.setOrigin(Align.center);
        goldCup.setScale(0.45f);
        goldCup.setPosition(progressXMin+progressWidth,progressImage.getY(Align.center),Align.center);
        cupGroup.addActor(goldCup);

        // The fill is completed over total days, so 12 of 30 days fills 0.4 of the bar.
        progressBar.setProgress(progress*1.0f/totalDays);

        return cupGroup;
    }

    /**
     * Joins the month name from DailyLevelData, a space and the year; the same format serves the
     * first title and every page title.
     */
    private String formatMonthTitle(int year,int month){
        String monthName = DailyLevelData.getMonthName(month);
        return monthName + " " + year;
    }

    /**
     * Builds one month's page: a stretched copy of the grid background and one DayCellView per
     * day, laid out in 6 rows of 7 cells. It also appends the month title and sets selectedDay for
     * the day findCurrentDay chose, so it must run once per month, in index order, after
     * findCurrentDay.
     */
    private Group buildDayGrid(CalendarData monthData, int gridType, int monthIndex) {
        monthTitles.add(formatMonthTitle(monthData.year,monthData.month));
        Group group=new Group();

        group.setSize(calendarGrid.getWidth(),calendarGrid.getHeight());

        Actor showImage=new Image(((TextureRegionDrawable)calendarGrid.getDrawable()).getRegion());
        showImage.setWidth(screenWidth);
        showImage.setPosition(calendarGrid.getWidth()/2f,calendarGrid.getHeight()/2f,Align.center);
        group.addActor(showImage);

        // today stays -1 except in a grid of type 1 (the caller passes the month's current field);
        // in that grid only days up to today get click listeners.
        int today = -1;
        if (gridType == 1) {
            today = DailyLevelData.instance.today;
        }
        // allIndex counts grid cells from 1 to 42, and numIndex counts the days placed so far.
        int allIndex=0;
        int numIndex=0;
        //日历界面按钮
        for(int i=0;i<6;i++){
            for(int j=0;j<7;j++){
                allIndex++;
                // Cells before firstWeekday stay empty, so firstWeekday is the 1-based cell of day
                // 1: with firstWeekday 4 and 30 days, day 1 lands in row 0, column 3 and day 30 in
                // cell 33, row 4, column 4. Days left over after cell 42 get no cell.
                if(allIndex>=(monthData.firstWeekday)) {
                    if (numIndex < monthData.dayCount) {
                        numIndex++;
                        final DayCellView cell=new DayCellView(monthData,numIndex,today,gridType);
                        cell.setOrigin(Align.center);
                        // x comes from DailyLevelData's column table plus xOffset, and y from its
                        // row table.
                        cell.setPosition(DailyLevelData.monthButtonX[j]+xOffset,DailyLevelData.monthButtonY[i],Align.center);
                        group.addActor(cell);
                        // The name "dayView" + month index + "_" + day is what scrollToToday looks
                        // up.
                        cell.setName("dayView"+monthIndex+"_"+numIndex);
                        // In a type 0 grid every day is clickable; in other grids only days up to
                        // today. A click moves the selection from the old selectedDay to this
                        // cell, so selectedDay must already be set when any cell is clicked.
                        if(gridType==0) {
                            cell.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    AudioManager.instance.play(SoundPaths.settingClickSound);
                                    selectedDay.setSelected(false);
                                    selectedDay = cell;
                                    selectedDay.setSelected(true);
                                    super.clicked(event, x, y);
                                }
                            });
                        }else if(numIndex<=today){
                            cell.addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    AudioManager.instance.play(SoundPaths.settingClickSound);
                                    selectedDay.setSelected(false);
                                    selectedDay = cell;
                                    selectedDay.setSelected(true);
                                    super.clicked(event, x, y);
                                }
                            });
                        }
                        // The cell for currentMonth and currentDay becomes the first selection.
                        if(monthIndex==currentMonth && numIndex == currentDay){
                            selectedDay=cell;
                            cell.setSelected(true);
                        }
                    }
                }
            }
        }
        return group;
    }

    /**
     * Widens each row container to the screen and shifts its children right by xOffset. The detail
     * button is instead placed at screenWidth minus its distance from 720, which keeps its gap to
     * the right edge: a center at 680 on an 800-wide screen moves to 800 - (720 - 680) = 760.
     */
    private void applyXOffset() {
        titleGroup.setWidth(screenWidth);
        titleLabel.setX(titleLabel.getX(Align.center) + xOffset, Align.center);
        detailButton.setX(screenWidth - (720f - detailButton.getX(Align.center)), Align.center);
        titleLine.setX(titleLine.getX(Align.center) + xOffset, Align.center);
        dateGroup.setWidth(screenWidth);
        prevButton.setX(prevButton.getX(Align.center) + xOffset, Align.center);
        nextButton.setX(nextButton.getX(Align.center) + xOffset, Align.center);
        dateLabel.setX(dateLabel.getX(Align.center) + xOffset, Align.center);
        weekGroup.setWidth(screenWidth);
        sunDay.setX(sunDay.getX(Align.center) + xOffset, Align.center);
        monDay.setX(monDay.getX(Align.center) + xOffset, Align.center);
        tueDay.setX(tueDay.getX(Align.center) + xOffset, Align.center);
        wedDay.setX(wedDay.getX(Align.center) + xOffset, Align.center);
        thuDay.setX(thuDay.getX(Align.center) + xOffset, Align.center);
        friDay.setX(friDay.getX(Align.center) + xOffset, Align.center);
        satDay.setX(satDay.getX(Align.center) + xOffset, Align.center);
        dateLine.setX(dateLine.getX(Align.center) + xOffset, Align.center);
        calendarGroup.setWidth(screenWidth);
        calendarGrid.setWidth(screenWidth);
        cupGroup.setWidth(screenWidth);
        cupBg.setWidth(screenWidth);
        progressBack.setX(progressBack.getX(Align.center) + xOffset, Align.center);
        progressFront.setX(progressFront.getX(Align.center) + xOffset, Align.center);
        coinProgress.setX(coinProgress.getX(Align.center) + xOffset, Align.center);
        daysBg.setX(daysBg.getX(Align.center) + xOffset, Align.center);
        hookIcon.setX(hookIcon.getX(Align.center) + xOffset, Align.center);
        cupButton.setX(cupButton.getX(Align.center) + xOffset, Align.center);
        daysNumLabel.setX(daysNumLabel.getX(Align.center) + xOffset, Align.center);
        dayNumLabel.setX(dayNumLabel.getX(Align.center) + xOffset, Align.center);
        playArea.setX(playArea.getX(Align.center) + xOffset, Align.center);
    }

    /**
     * The same string is loaded, read and unloaded, so it must not change between construction and
     * dispose.
     */
    private String dailyViewPath = "ccs/menu/dailyView.json";
    private Group pageGroup;
    private Group titleGroup,dateGroup,weekGroup,calendarGroup,cupGroup,playGroup;
    private Group playArea;
    private Actor titleLabel, titleLine,
            leftDark,leftBright,rightBright,rightDark,
            sunDay,monDay,tueDay,wedDay,thuDay,friDay,satDay,
            dateLine;
    private Actor detailButton;
    private ScrollPane monthPager;
    private Actor playButton,playAd,playAdLoading,loadingPic,redDot;
    private Image calendarGrid,cupBg, progressBack,progressFront,coinProgress,daysBg,cupButton;
    private Image bgTile;
    private Image hookIcon;
    private Label dayNumLabel,dateLabel,daysNumLabel;


    /**
     * Gates dispose; it starts true and nothing here changes it.
     */
    boolean assetsLoaded = true;

    private float screenWidth;

    private float screenHeight;

    /**
     * Horizontal offset from ScreenMetrics, added by applyXOffset to centered content and by
     * buildDayGrid to each cell's x.
     */
    private float xOffset;

    /**
     * Vertical offset from ScreenMetrics; applyExtraHeight spreads the layout by multiples of it.
     */
    private float bottomInset;

    /**
     * Stays 0 unless applyExtraHeight runs; buildCupGroup adds it to each cup background's height.
     */
    private float extraHeight;
    /**
     * Looks up each template actor by name in the layout, group by group; a missing name leaves
     * its field null, and an actor of another type fails the cast.
     */
    private void findActors() {

        titleGroup=(Group) pageGroup.findActor("group_title");
        titleLabel =titleGroup.findActor("title");
        detailButton =titleGroup.findActor("btn_detail");
        titleLine =titleGroup.findActor("title_line");

        dateGroup=(Group) pageGroup.findActor("group_date");
        dateLabel =(Label) dateGroup.findActor("dateTxt");
        leftDark =dateGroup.findActor("left_dark");
        leftBright =dateGroup.findActor("left_bright");
        rightDark =dateGroup.findActor("right_dark");
        rightBright =dateGroup.findActor("right_bright");

        weekGroup=(Group) pageGroup.findActor("group_weekDay");
        sunDay =weekGroup.findActor("sun");
        monDay =weekGroup.findActor("mon");
        tueDay =weekGroup.findActor("tue");
        wedDay =weekGroup.findActor("wed");
        thuDay =weekGroup.findActor("thu");
        friDay =weekGroup.findActor("fri");
        satDay =weekGroup.findActor("sat");
        dateLine =weekGroup.findActor("date_line");

        calendarGroup=(Group) pageGroup.findActor("group_calendar");
        calendarGrid =(Image) calendarGroup.findActor("gridding");

        cupGroup=(Group) pageGroup.findActor("group_cup");
        cupBg =(Image) cupGroup.findActor("cup_bg");
        progressBack =(Image) cupGroup.findActor("progress_back");
        progressFront =(Image) cupGroup.findActor("progress_front");
        coinProgress =(Image) cupGroup.findActor("coin_progress");
        daysBg =(Image) cupGroup.findActor("days_bg");
        hookIcon =(Image) cupGroup.findActor("hook");
        daysNumLabel =(Label) cupGroup.findActor("daysNumTxt");
        dayNumLabel =(Label) cupGroup.findActor("dayNum");
        cupButton =(Image) cupGroup.findActor("btn_cup");

        playGroup=(Group) pageGroup.findActor("group_play");
        playButton =playGroup.findActor("btn_play");
        playAd =playGroup.findActor("btn_play_ad");
        playAdLoading =playGroup.findActor("btn_play_adLoading");
        loadingPic =playGroup.findActor("pic_loading");
        redDot =playGroup.findActor("redDot");
    }
    /**
     * Picks the day to select and writes currentMonth and currentDay. A nonzero currentDay means
     * found: it ends each search, while 0 falls through to the next one. Days are 1-based while
     * states is 0-based, and today is a 1-based day of the last month, so that month is searched
     * only up to today. If every search fails, today in the last month is used.
     */
    private void findCurrentDay(){
        final DayCellView lastDay=PoolGame.getInstance().dailyDay;
        // A pending reset clears its flag and zeroes currentDay, so the searches start from not
        // found.
        if(PoolGame.getInstance().resetDailyDay){
            PoolGame.getInstance().resetDailyDay=false;
            currentDay=0;
        }
        DailyLevelData levelData=DailyLevelData.instance;
        final Array<CalendarData> months=levelData.months;
        int today=levelData.today;
        // With a previously played day, the first state-0 day at or after it wins: the forward
        // search starts at that day itself (index day - 1) and runs through later months, e.g.
        // from day 5 of month 1 it checks month 1 from day 5, then month 2 onward.
        if(lastDay!=null){
            for(int j=lastDay.getCalendarModel().index; j<months.size; j++) {
                CalendarData month = months.get(j);
                int min,max;
                if(j==lastDay.getCalendarModel().index){
                    min=lastDay.getDay()-1;
                    max=(j==months.size-1)?today:month.states.size;
                }else{
                    min=0;
                    max=(j==months.size-1)?today:month.states.size;
                }
                for(int i = min; i<max; i++){
                    if( month.states.get(i)==0 ) {
                        currentDay = i + 1;
                        currentMonth = j;
                        break;
                    }
                }
                if(currentDay!=0) break;
            }
            // If nothing lies ahead, the backward search starts again at the previous day itself
            // and runs down through earlier months, each from its last day.
            if(currentDay==0){
                for(int j=lastDay.getCalendarModel().index; j>=0; j--) {
                    CalendarData month = months.get(j);
                    int min,max;
                    if(j==lastDay.getCalendarModel().index){
                        min=0;
                        max=lastDay.getDay();
                    }else{
                        min=0;
                        max=month.states.size;
                    }
                    for(int i = max-1; i>=min; i--){
                        if( month.states.get(i)==0 ) {
                            currentDay = i+1;
                            currentMonth = j;
                            break;
                        }
                    }
                    if(currentDay!=0) break;
                }
            }
        }else{
            // Without a previous day, a first visit clears its flag and takes the first state-0
            // day of month 0.
            if(PoolGame.getInstance().firstDailyVisit){
                PoolGame.getInstance().firstDailyVisit=false;
                CalendarData month = months.get(0);
                for(int i = 0; i<month.states.size; i++){
                    if( month.states.get(i)==0 ) {
                        currentDay = i + 1;
                        currentMonth = 0;
                        break;
                    }
                }
            }
            // Otherwise the search runs backward from today in the last month, then through
            // earlier months from their last day.
            if(currentDay==0){
                for(int j=months.size-1; j>=0; j--) {
                    CalendarData month = months.get(j);
                    for(int i =(j==months.size-1?today-1:month.states.size-1); i>=0; i--){
                        if( month.states.get(i)==0 ) {
                            currentDay = i+1;
                            currentMonth = j;
                            break;
                        }
                    }
                    if(currentDay!=0) break;
                }
            }
        }
        if(currentDay==0){
            DailyLevelData dailyLevelData=DailyLevelData.instance;
            currentDay=dailyLevelData.today;
            currentMonth=dailyLevelData.months.size-1;
        }
    }
    /**
     * Output of findCurrentDay: a month index and a 1-based day, which buildDayGrid and
     * scrollToToday use to find the cell.
     */
    private int currentMonth;
    private int currentDay;

    /**
     * Called when the height ratio exceeds 1; spreads the layout upward using extraHeight, a third
     * of bottomInset. With bottomInset 90, extraHeight is 30: the play group rises 30 and playArea
     * a further 15, the calendar group grows 30 and rises 90, the week row rises 120, the date row
     * 150 and the title 180, twice bottomInset. The cup group grows 30 while its contents rise 15,
     * which keeps them centered in it.
     */
    private void applyExtraHeight() {
        extraHeight = bottomInset / 3f;
        playGroup.setY(playGroup.getY(Align.center) + extraHeight, Align.center);
        playArea.setY(playArea.getY(Align.center) + extraHeight * 0.5f, Align.center);
        calendarGroup.setHeight(calendarGroup.getHeight() + extraHeight);
        calendarGroup.setY(calendarGroup.getY(Align.center) + extraHeight * 3f, Align.center);
        calendarGrid.setY(calendarGrid.getY(Align.center) + extraHeight, Align.center);
        cupGroup.setHeight(cupGroup.getHeight() + extraHeight);
        cupBg.setHeight(cupBg.getHeight() + extraHeight);
        progressBack.setY(progressBack.getY(Align.center) + extraHeight * 0.5f, Align.center);
        progressFront.setY(progressFront.getY(Align.center) + extraHeight * 0.5f, Align.center);
        coinProgress.setY(coinProgress.getY(Align.center) + extraHeight * 0.5f, Align.center);
        daysBg.setY(daysBg.getY(Align.center) + extraHeight * 0.5f, Align.center);
        hookIcon.setY(hookIcon.getY(Align.center) + extraHeight * 0.5f, Align.center);
        cupButton.setY(cupButton.getY(Align.center) + extraHeight * 0.5f, Align.center);
        daysNumLabel.setY(daysNumLabel.getY(Align.center) + extraHeight * 0.5f, Align.center);
        dayNumLabel.setY(dayNumLabel.getY(Align.center) + extraHeight * 0.5f, Align.center);
        weekGroup.setY(weekGroup.getY(Align.center) + extraHeight * 4f, Align.center);
        dateGroup.setY(dateGroup.getY(Align.center) + extraHeight * 5f, Align.center);
        titleGroup.setY(titleGroup.getY(Align.center) + bottomInset * 2f, Align.center);
    }
    boolean disposed = false;

    /**
     * disposed makes the unload run once even if both an explicit call and finalize reach it. The
     * method is synchronized because it may be reached from more than one path; finalize hands it
     * to the render thread.
     */
    @Override
    public synchronized void dispose() {
        if (assetsLoaded && !disposed) {
            disposed = true;
            // Each unload pairs with one load in the constructor; the month list is read again
            // here, so the paths match only while DailyLevelData's months hold the same names.
            GameAssets.getPrimaryManager().unload(dailyViewPath);
            for(int i=0;i<DailyLevelData.instance.months.size;i++){
                GameAssets.getPrimaryManager().unload("ccs/pics/game/cups/copper/"+DailyLevelData.instance.months.get(i).monthName+".png");
                GameAssets.getPrimaryManager().unload("ccs/pics/game/cups/silver/"+DailyLevelData.instance.months.get(i).monthName+".png");
                GameAssets.getPrimaryManager().unload("ccs/pics/game/cups/gold/"+DailyLevelData.instance.months.get(i).monthName+".png");
            }
        }
    }

    /**
     * super.finalize runs first; the posted call then passes through the disposed guard, so a page
     * already disposed unloads nothing more.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }

    /**
     * Index of the month page shown or about to be shown; the arrows and the swipe action clamp it
     * to 0 through the last month index.
     */
    private int viewedIndex;

    /**
     * Content of the scroll pane: every month's cup view and day grid, side by side.
     */
    private Group monthsGroup;

    /**
     * Touch wrappers, each holding one arrow's dark and bright images.
     */
    private Group prevButton, nextButton;

    /**
     * Template label styles, copied for each month's labels.
     */
    private Label.LabelStyle daysNumStyle;

    private Label.LabelStyle dayNumStyle;

    /**
     * One title per month, by month index, shown when the pager settles.
     */
    private Array<String> monthTitles;

    /**
     * Size of one page, measured from the calendar group after the screen fit.
     */
    private float calendarWidth,calendarHeight;

    /**
     * The chosen day cell: click handlers swap it, the per-frame action reads it, and
     * PlayButtonListener stores it as the game's dailyDay before starting a level.
     */
    private DayCellView selectedDay;

    /**
     * Picks the selection again from scratch: clearing dailyDay makes findCurrentDay take its
     * no-previous-day branch. The new cell is found by its page and cell names, selected and
     * stored back as dailyDay, and the pane jumps there without animation; viewedIndex is set too,
     * so the pager action holds that page and updates the title.
     */
    public void scrollToToday(){
        selectedDay.setSelected(false);
        PoolGame.getInstance().dailyDay=null;
        findCurrentDay();
        Group dayView=(Group) monthsGroup.findActor("monthGroup_"+currentMonth);
        DayCellView dayCellView=(DayCellView)dayView.findActor("dayView"+currentMonth+"_"+currentDay);
        dayCellView.setSelected(true);
        viewedIndex=currentMonth;
        selectedDay=dayCellView;
        PoolGame.getInstance().dailyDay=selectedDay;
        monthPager.setScrollX(dayView.getX(Align.left));
        monthPager.updateVisualScroll();
    }

    /**
     * Starts the selected day's level, showing the "dailyVideo" ad first when the day needs a
     * video.
     */
    class PlayButtonListener extends ScaleClickListener {

        PlayButtonListener(Actor animation, float scale) {
            super(animation, scale);
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // afterAd runs either at once or as the ad's callback; it hands afterAction to a fade
            // overlay when qualityLevel is above 1 and otherwise runs it immediately.
            Runnable afterAd=new Runnable() {
                @Override
                public void run() {

                    Runnable afterAction=new Runnable() {
                        @Override
                        public void run() {

                            AudioManager.instance.play(SoundPaths.settingClickSound);

                            // Playing clears a pending red dot through DailyLevelData.
                            if(DailyLevelData.instance.redDotPending){
                                DailyLevelData.instance.markRedDotShown();
                            }

                            // A level of 0 means none is assigned yet, so one is created from the
                            // day's id and kept on the cell; later presses reuse it.
                            if(selectedDay.getLevel()==0) {
                                selectedDay.setLevel(DailyLevelData.instance.createLevel(selectedDay.getId()));
                            }

                            // Recording the day lets findCurrentDay start from it when the page is
                            // built again.
                            PoolGame.getInstance().dailyDay=selectedDay;

                            // Levels are 1-based: level n loads levelNames entry n - 1 from
                            // scoreDir as an internal file, so level 1 uses the first name.
                            PoolGame.getInstance().selectStage= Gdx.files.internal(PoolGameBase.getGame().scoreDir +DailyLevelData.instance.levelNames.get(selectedDay.getLevel()-1));

                            PoolGame.getInstance().setScreen(BaseGameScreen.create());

                            AudioManager.instance.play(SoundPaths.levelStartClickSound);
                        }
                    };
                    if(ScreenConfig.qualityLevel>1) {
                        getStage().addActor(Overlays.createFadeInOverlay(getStage().getWidth(), getStage().getHeight(), afterAction));
                    }else{
                        afterAction.run();
                    }
                }
            };

            // The same needsVideo test also drives the per-frame button state, so a day that shows
            // the ad button here goes through the video.
            if(selectedDay.needsVideo()){
                PoolGame.getInstance().screenManager.ads.showVideo("dailyVideo",afterAd);
            }else{
                afterAd.run();
            }
        }
    }
}
