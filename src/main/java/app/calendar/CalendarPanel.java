/*
 * Shows a popup of the current month's daily sign-in calendar, with a day grid, a progress bar and
 * copper, silver and gold cup markers at days 10, 20 and the month's last day. The constructor
 * loads the layout and the cup textures for the month, builds the grid from the shared calendar
 * model and attaches per-frame actions that redraw the bar and the day counter from the progress
 * and signedDays fields. signToday raises signedDays, and an action then moves progress toward it
 * step by step, which drives the bar and the cup pulses. hide animates the panel out, removes it
 * and unloads the assets through dispose.
 */
package app.calendar;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static com.badlogic.gdx.math.Interpolation.sine;

import app.panel.PopupPanel;

import app.calendar2.DayCellView;
import app.config.GameAssets;
import app.game2.DailyLevelData;
import com.garrevio.club.pool.PoolGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

import widget.ProgressBar;

import app.calendar.CalendarData;

public class CalendarPanel extends PopupPanel implements Disposable {
	
	public Group  panel;
	private Image gridImage;
	public  DayCellView todayCell;
	public  Group gridGroup;

	private int dayCount;
	private int signedCount;
	/**
	 * Counted days as shown by the day label; starts at one less than the number of non-zero
	 * calendar states and only rises through signToday.
	 */
	private int signedDays;
	/**
	 * Animated bar value in days, read every frame; it trails signedDays and is clamped to it once
	 * reached.
	 */
	private float progress;
	boolean needsLoad = true;
	boolean disposed = false;
	private String layoutPath = "ccs/panel/calendarPanel.json";

	private String copperPath ;
	private String silverPath ;
	private String goldPath ;
	
	private final ManagerUIEditor ui;
	
	public ProgressBar progressBar;
	/**
	 * These field initializers run after the super constructor and before the constructor body, so
	 * the body can already read the calendar model, month and current day from the shared PoolGame
	 * instance.
	 */
	public DayCellView dailyDay = PoolGame.getInstance().dailyDay;
	
	public CalendarData calendar = dailyDay.getCalendarModel();
	
	private int signInDays = dailyDay.getCalendarModel().completedCount;
	private int month = dailyDay.getCalendarModel().month;
	private int currentDay = dailyDay.getDay();
	
	public CalendarPanel(boolean immediate) {
		super(immediate);
		
		// Each cup texture path embeds the calendar's month name, so every month gets its own
		// copper, silver and gold images.
		String path = calendar.monthName;
		copperPath = "ccs/pics/game/cups/copper/"+path+".png";
		silverPath = "ccs/pics/game/cups/silver/"+path+".png";
		goldPath = "ccs/pics/game/cups/gold/"+path+".png";
		
		
		if(needsLoad){		
			disposed = false;
			GameAssets.getPrimaryManager().load(layoutPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
			
			GameAssets.getPrimaryManager().load(copperPath, Texture.class, ManagerUILoader.textureParameter);
			GameAssets.getPrimaryManager().load(silverPath, Texture.class, ManagerUILoader.textureParameter);
			GameAssets.getPrimaryManager().load(goldPath, Texture.class,ManagerUILoader.textureParameter);
			// finishLoading blocks until the layout and all three textures are loaded, so the get
			// calls that follow can return them at once.
			GameAssets.getPrimaryManager().finishLoading();
		}	
			
		ui =  GameAssets.getPrimaryManager().get(layoutPath);
		panel = ui.createGroup();
		
		content.addActor(panel);
		
		panel.findActor("bg").setTouchable(Touchable.enabled);
		gridImage = (Image)panel.findActor("gridding");
		((Label)panel.findActor("monthTxt")).setText(DailyLevelData.getMonthNameUpper(month));
		
		dayCount = calendar.dayCount;
		// Every non-zero entry in the calendar states counts as a signed day, whatever its value.
		for (int i = 0; i < calendar.states.size; i++) {
			if(dailyDay.getCalendarModel().states.get(i)!=0){
				signedCount++;
			}
		}
		buildGrid();
		progress = signedDays = signedCount  - 1;//每天的进度
		
		Image progressFront = (Image)panel.findActor("progress_front");
		float width = progressFront.getWidth();
		progressBar = new ProgressBar(progressFront);
		
		// This action returns false, so it is never removed and sets the bar to progress/dayCount
		// on every frame, for example 15 of 30 days gives 0.5.
		progressFront.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				progressBar.setProgress(progress/dayCount);	
				return false;
			}
		});
		
		final  Label dayLabel = (Label)panel.findActor("dayNumTxt");
		dayLabel.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				dayLabel.setText(signedDays+"/"+dayCount);
				return false;
			}
		});
		
		Label tenDayLabel = (Label)panel.findActor("tenDay");
		tenDayLabel.setText("10");
		Label twentyDayLabel = (Label)panel.findActor("twentyDay");
		twentyDayLabel.setText("20");
		Label lastDayLabel = (Label)panel.findActor("lastDay");
		lastDayLabel.setText(""+dayCount);
		
		Actor comp_10Days = panel.findActor("comp_tenDay");
		Actor comp_20Days = panel.findActor("comp_twentyDay");
		Actor comp_allDays = panel.findActor("comp_allDay");
		
		Actor copperCup = panel.findActor("copperCup");
		Actor silverCup = panel.findActor("silverCup");
		Actor goldCup = panel.findActor("goldCup");
		copperCup.setVisible(false);
		silverCup.setVisible(false);
		goldCup.setVisible(false);
		
		final Image copperImage = new Image(GameAssets.getPrimaryManager().get(copperPath, Texture.class));
		final Image silverImage = new Image(GameAssets.getPrimaryManager().get(silverPath, Texture.class));
		final Image goldImage = new Image(GameAssets.getPrimaryManager().get(goldPath, Texture.class));
		copperImage.setOrigin(1);
		copperImage.setScale(0.5f);
		// Align 8 is the left edge, so with a bar 400 wide and dayCount 30 the copper cup sits
		// about 133 units right of the bar's start.
		float pointX = progressFront.getX(8) + (10f/dayCount) * width;
		copperImage.setPosition(pointX, copperCup.getY(1),1);
		tenDayLabel.setX(pointX,1);
		comp_10Days.setX(pointX,1);
		copperCup.getParent().addActorAfter(copperCup, copperImage);
		copperImage.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				// The pulse fires only after progress has settled at signedCount, which happens
				// when signToday lifts signedDays from signedCount - 1 back to signedCount and
				// that count is exactly 10. Returning true removes this check, so the pulse plays
				// at most once.
				if(progress == signedCount && progress == 10){
					copperImage.addAction(sequence(scaleTo(0.6f, 0.6f, 0.25f, sine),scaleTo(0.5f, 0.5f, 0.25f, sine)));
					return true;
				}else{
					return false;
				}
			}
		});
		
		silverImage.setOrigin(1);
		silverImage.setScale(0.5f);
		pointX = progressFront.getX(8) + (20f/dayCount) * width;
		silverImage.setPosition(pointX, silverCup.getY(1),1);
		twentyDayLabel.setX(pointX,1);
		comp_20Days.setX(pointX,1);
		silverCup.getParent().addActorAfter(silverCup, silverImage);
		silverImage.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				if(progress == signedCount && progress == 20 ){
					silverImage.addAction(sequence(scaleTo(0.6f, 0.6f, 0.25f, sine),scaleTo(0.5f, 0.5f, 0.25f, sine)));
					return true;
				}else{
					return false;
				}
			}
		});
		
		goldImage.setOrigin(1);
		goldImage.setScale(0.5f);
		pointX = progressFront.getX(8) + width;
		goldImage.setPosition(pointX, goldCup.getY(1),1);
		goldCup.getParent().addActorAfter(goldCup, goldImage);
		lastDayLabel.setX(pointX,1);
		comp_allDays.setX(pointX,1);
		goldImage.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				if(progress == signedCount && progress == dayCount){
					goldImage.addAction(sequence(scaleTo(0.6f, 0.6f, 0.25f, sine),scaleTo(0.5f, 0.5f, 0.25f, sine)));
					return true;
				}else{
					return false;
				}
			}
		});
		// Milestones already passed at open time swap the plain number label for its completed
		// marker.
		if(signedDays>=10){
			tenDayLabel.setVisible(false);
			comp_10Days.setVisible(true);
		}
		if(signedDays>=20){
			twentyDayLabel.setVisible(false);
			comp_20Days.setVisible(true);
		}
		if(signedDays >= dayCount){
			lastDayLabel.setVisible(false);
			comp_allDays.setVisible(true);
		}
		
		content.setScale(1);
		content.setColor(1,1,1,1);
		shadow.getColor().a = 0.3f;
		
		panel.setOrigin(1);
		panel.setScale(0.8f);
		// The panel starts transparent and scaled to 0.8 around its centre, so it stays hidden
		// until showPanel or the popup's own show animation changes it.
		panel.getColor().a = 0;
	}
	
	/**
	 * Wraps the grid image in a new group of the same size at the same centre, then lays out one
	 * DayCellView per day of the month on a 6 by 7 slot grid.
	 */
	private void buildGrid(){
		gridGroup = new Group();
		gridGroup.setSize(gridImage.getWidth(), gridImage.getHeight());
		gridGroup.setPosition(gridImage.getX(1), gridImage.getY(1), 1);
		gridImage.getParent().addActor(gridGroup);
		gridImage.setPosition(gridGroup.getWidth()/2, gridGroup.getHeight()/2, 1);
		gridGroup.addActor(gridImage);

		int cycleDays = calendar.dayCount;
		int offset = calendar.firstWeekday;
		int mode = dailyDay.getMode();
		int todayDay = 0;
		if(mode == 1){
			// Today's day only feeds the cells in mode 1 and stays 0 otherwise.
			todayDay = DailyLevelData.instance.today;
		}
		
		// 6 rows x 7 columns; cells start at the first weekday offset
		int day = 0, cycleDay = 0;
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				day++;
				// Slots are numbered from 1, and cells start at the slot equal to firstWeekday.
				// With offset 3 and 30 days, slots 1 and 2 stay empty and days 1 to 30 fill slots
				// 3 to 32. Once the month is used up, the remaining slots stay empty.
				if(day >= offset && cycleDay<cycleDays){
					cycleDay++;
					DayCellView  btn = new DayCellView(calendar,cycleDay,todayDay,dailyDay.getMode());
					btn.setOrigin(1);
					btn.setPosition(DailyLevelData.levelButtonX[j], DailyLevelData.levelButtonY[i], 1);
					gridGroup.addActor(btn);
					btn.setName(btn.toString()+btn.getId());
					// The cell for the model's current day is kept in todayCell and shown as
					// selected but not yet claimed.
					if(cycleDay == currentDay){
						todayCell = btn;
						btn.setSelected(true);
						btn.setClaimed(false);
					}
				}
				
			}
		}
	}

	@Override
	public void showImmediately() {
		
		super.showImmediately();
	}



	@Override
	protected void onTouchOutside() {
	}

	@Override
	protected void onHidden() {
		dispose();
	}

	@Override
	public void animateShow() {

		super.animateShow();
	}

	@Override
	public void hide() {
		float rx = panel.getX(1);
		float ry = panel.getY(1);
		// Fades out while sliding 300 units down over 0.2 seconds, and only then removes the panel
		// and calls onHidden, which unloads the assets.
		panel.addAction(sequence(parallel(fadeOut(0.2f, sine),moveToAligned(rx , ry - 300, 1, 0.2f, sine))
				,run(new Runnable(){
					@Override
					public void run() {
						remove();						
						onHidden();
					}
				})
				));
	}

	
	public int getMonth(){
		return month;
	}

	/**
	 * Starts the panel 300 units below its laid-out centre and fades and slides it back up over
	 * 0.3 seconds.
	 */
	public void showPanel() {
		float rx = panel.getX(1);
		float ry = panel.getY(1);
		panel.setPosition(rx, ry - 300, 1);
		panel.addAction(sequence(parallel(fadeIn(0.3f, sine),moveToAligned(rx , ry, 1, 0.3f)))		
		);
	}

	/**
	 * Returns 1, 2 or 3 when the new count equals 10, 20 or dayCount, checked in that order, and 0
	 * otherwise. With dayCount 20, reaching day 20 returns 2, not 3.
	 */
	public int signToday() {
		signedDays++;
		this .addAction(new Action(){
			@Override
			public boolean act(float delta) {
				addProgress(0.1f);
				// Progress grows by 0.1 a frame, so a one-day step takes about ten frames.
				// Clamping to signedDays makes it end on an exact whole number, which the cup
				// pulse equality checks depend on.
				if(progress >= signedDays){
					progress = signedDays;
					return true;
				}else{
					return false;
				}
			}
		});
		if(signedDays ==10){
			return 1;
		}
		if(signedDays ==20){
			return 2;
		}
		if(signedDays ==dayCount){
			return 3;
		}
		return 0;
	}

	private void addProgress(float pr) {
		progress +=pr;		
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	public synchronized void dispose() {
		// The disposed flag keeps the assets from being unloaded twice when dispose runs from both
		// onHidden and finalize; finalize posts it to the render thread.
		if(needsLoad){
			if (disposed)
				return;	
			disposed = true;
			GameAssets.getPrimaryManager().unload(layoutPath);	
			GameAssets.getPrimaryManager().unload(copperPath);	
			GameAssets.getPrimaryManager().unload(silverPath);	
			GameAssets.getPrimaryManager().unload(goldPath);	
		}
		
	}

	

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// finalize can run on the garbage collector's thread, so the unload is posted to the
		// application thread rather than run directly.
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				dispose();
			}
		});
	}
}
