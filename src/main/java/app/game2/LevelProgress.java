/*
 * Loads campaign progress for the "PGlevel" save name: level names from LevelsNewMap.csv, stars
 * per level, cue levels and experience, tutorial steps and daily hint flags. The constructor
 * groups levels into countries through cumulativeLevels, which is built from the level counts of
 * the map's countries. It then finds the current country from unlockLimit and the next one from
 * unlockedCount. finishLevel keeps the star histogram, the per-country sums and the unlock
 * counters in step when a result arrives. CueCatalog, StickDataTable and PoolGame's map data must
 * exist before init runs.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import app.save.NamedSaveData;
import app.game.Country;
import com.badlogic.gdx.utils.Array;
import com.garrevio.club.pool.DebugFlags;
import com.garrevio.club.pool.PoolGame;
import com.garrevio.club.pool.frame.CalendarUtil;
import app.level.LevelTable;

public class LevelProgress extends NamedSaveData{
	public static LevelProgress instance;
	
	// LevelProgress fields
	public int unlockedCount = 0;
	public int lastUnlocked = 0;
	public int selectedLevel = 0;
	public int currentLevelIndex = 0;
	public int currentStickIndex = 0;
	public int stickExp = 0;
	/**
	 * Date key of unpadded year-month-day, compared with stored dates to reset the daily flags.
	 */
	public String todayKey=CalendarUtil.currentYear()+"-"+CalendarUtil.currentMonth()+"-"+CalendarUtil.currentDay();
	public final Array<String> levelNames=new Array<String>();
	public Array<Integer> levelNumbers=new Array<Integer>();
	public int unlockLimit;
	/**
	 * starHistogram[j] counts the levels that have at least j stars, for j from 1 to 4; index 0 is
	 * never used.
	 */
	public int[] starHistogram;
	/**
	 * Stars per level index. A value of 4 counts as 3 stars plus one in the cue counts
	 * (totalStickCount, levelStickCount).
	 */
	public int[] starsPerLevel;
	/**
	 * Level per cue entry; 2 is the value that setStickLevel logs as a cue_get, and entry 0 is
	 * fixed at 2.
	 */
	public int[] stickLevels;
	public int rateShowed;
	public int tutorialStep;
	public int showTutorial;
	public int stickTutorial;
	public int currentBlock;
	public int bonusPoints;
	public Country[] levelInfos=PoolGame.getInstance().mapData.countries;
	/**
	 * cumulativeLevels[i] is the total level count of countries 0..i, so a level index belongs to
	 * the first country whose total is larger: counts 10 and 15 give 10 and 25, and level 12 falls
	 * in country 1.
	 */
	public int[] cumulativeLevels;
	public int[] levelWidths;
	public int[] levelStars;
	public float[] levelProgress;
	public int[] levelStarSum;
	public int[] levelStickCount;
	public int[] levelBestStars;
	public int nextLevelIndex;
	public int nextUnlockLevel;

	public String eventRedDotDate;
	public boolean eventRedDotPending;
	public String finishHintDate;
	public int finishCountToday;
	public boolean finishHintPending;
	public int totalPoints;
	public int totalStickCount;
	public int totalStickStars;
	
	LevelProgress() {
		super("PGlevel");
		
		String[] _levelData=Gdx.files.internal("data1/LevelsNewMap.csv").readString().replaceAll("\r\n", "\n").replaceAll("\r", "\n").split("\n");
		String[][] levelData=new String[_levelData.length][];
		// Rows 0 to 2 are skipped as headers; column 0 gives the name and column 1 the number.
		for(int i=3;i<_levelData.length;i++){
			levelNames.add((levelData[i]=_levelData[i].split(","))[0]);
			levelNumbers.add(Integer.valueOf(levelData[i][1]));
		}
		
		// The jump rewrites stored progress only once, guarded by firstJump, and it runs before
		// any value below is read.
		if(DebugFlags.jumpLevelEnabled){
			if (!getBoolean("firstJump", false)){
				jumpToLevel(DebugFlags.jumpLevel);
			}
		}
		
		unlockLimit=getInteger("unlock", 1);
		if(DebugFlags.unlockAll){
			unlockLimit=levelNames.size;
			setUnlockedCount(unlockLimit);
		}
		CueCatalog cueCatalog=CueCatalog.instance;
		// Moves stored stars down one index from star_5 up to star_unlockLimit, so star_4 takes
		// star_5's value; the flag is cleared first so this runs once.
		if(cueCatalog.shiftStars) {
			cueCatalog.setShiftStars(false);
			for(int i=4;i<unlockLimit;i++){
	        	putInteger("star_"+i, getInteger("star_"+(i+1), 0));
	        }
	        flush();
		}
		starHistogram=new int[5];
		starsPerLevel=new int[levelNames.size];
		for(int i=0;i<levelNames.size;i++){
			starsPerLevel[i]=getInteger("star_"+i, 0);
			if(DebugFlags.unlockAll) starsPerLevel[i]=4;
			// A level with 3 stars adds one to starHistogram indexes 1, 2 and 3.
			for(int j=1;j<=starsPerLevel[i];j++){
				starHistogram[j]++;
			}
		}
		
		stickLevels=new int[StickDataTable.instance.entries.length];
		stickLevels[0]=2;
		for(int i=1;i<StickDataTable.instance.entries.length;i++){
			stickLevels[i]=getInteger("sticki_"+StickDataTable.instance.entries[i].id, 0);
			if(DebugFlags.unlockAll||DebugFlags.unlockAllSticks) stickLevels[i]=2;
		}
		flush();
		
		rateShowed=getInteger("rate_showed", 0);
		tutorialStep=getInteger("tuto", 0);
		showTutorial=getInteger("showTutorial", 0);
		boolean freeExtendAdded=getBoolean("addFreeExtend", false);
		// The free extend is granted once while showTutorial is 0, guarded by addFreeExtend.
		if(showTutorial == 0 && !freeExtendAdded) {
			CueCatalog.instance.grantFreeExtend();
			putBoolean("addFreeExtend", true);
			flush();
		}
		if(tutorialStep == 0 && getBoolean("isFrist", true)) {
			putBoolean("isFrist", false);
			flush();
		}
		stickTutorial=getInteger("sticktuto", 0);
		int currentStickId=getInteger("stickunow", 0);
		// Finds the entry index for the stored cue id; an id not in the table leaves
		// currentStickIndex at 0.
		for(int i=0;i<StickDataTable.instance.entries.length;i++){
			if(StickDataTable.instance.entries[i].id == currentStickId) {
				currentStickIndex = i;
			}
		}
		stickExp = getInteger("stickexp", 0);
		unlockedCount = getInteger("nunlock", 0);
		// A stored 0 means nunlock was never set, so it starts equal to unlockLimit.
		if (unlockedCount==0) {
			setUnlockedCount(unlockLimit);
		}
		// currentBlock becomes the first block whose endLevel is above unlockLimit, or the last
		// block. bonusPoints is 10 for each unlocked level past that block's start: endLevel 20,
		// span 10 and unlockedCount 14 give (14-10)*10=40.
		if (unlockedCount<LevelTable.blocks[LevelTable.blocks.length-1].endLevel){
			for(int i=0;i<LevelTable.blocks.length;i++){
				currentBlock=i;
				if (unlockLimit>=LevelTable.blocks[i].endLevel) continue;
				break;
			}
			bonusPoints = (unlockedCount-(LevelTable.blocks[currentBlock].endLevel - LevelTable.blocks[currentBlock].span)) * 10;
		} else {
			currentBlock = -1;
			bonusPoints = 0;
		}
		lastUnlocked = -1;
		selectedLevel = -1;
		cumulativeLevels = new int[levelInfos.length];
		levelWidths=new int[levelInfos.length];
		levelStars=new int[levelInfos.length];
		levelProgress=new float[levelInfos.length];
		levelStarSum=new int[levelInfos.length];
		levelStickCount=new int[levelInfos.length];
		for(int i = 0; i < levelInfos.length; i++) {
			// totalPoints adds up the level counts of every country.
			totalPoints+=levelInfos[i].levelCount;
		}
		levelBestStars=new int[starsPerLevel.length];
		for(int i=0;i<levelBestStars.length;i++){
			levelBestStars[i]=starsPerLevel[i];
		}
		for(int i = 0; i < starsPerLevel.length; i++) {
    		int num = starsPerLevel[i];
    		if (num==4){
    			totalStickCount++;
    			num=3;
    		}
    		totalStickStars+=num;
    	}
		for(int i = 0; i < cumulativeLevels.length; i++) {
			if(i == 0) {
				cumulativeLevels[i] = levelInfos[i].levelCount;
			} else {
				cumulativeLevels[i] = cumulativeLevels[i - 1] + levelInfos[i].levelCount;
			}
			levelWidths[i] = levelInfos[i].levelCount;
		}
		// Each level adds its stars to the first country whose cumulative count exceeds its index.
		for(int i = 0; i < levelNames.size; i++) {
			for(int j = 0; j < cumulativeLevels.length; j++) {
				if (cumulativeLevels[j] > i) {
					levelStars[j]+=starsPerLevel[i];
					levelStarSum[j]+=Math.min(starsPerLevel[i], 3);
					levelStickCount[j]+=starsPerLevel[i]>=4?1:0;
					break;
				}
			}
		}
		for(int i = 0; i < cumulativeLevels.length; i++) {
			// A country with 10 levels and 40 stars gives 40/10/4 = 1.0.
			levelProgress[i]=levelStars[i]*1.0f / levelWidths[i] / 4.0f;
		}
		// currentLevelIndex is the first country whose cumulative count reaches unlockLimit, or
		// the last country: totals 10 and 25 with unlockLimit 12 give 1.
		for(int i = 0; i < cumulativeLevels.length; i++) {
			currentLevelIndex = i;
			if (cumulativeLevels[i]>=unlockLimit) {
				break;
			}
		}
		// When more levels are unlocked than unlockLimit, nextLevelIndex is the first country
		// whose cumulative count reaches unlockedCount, or the last country.
		if(unlockedCount>unlockLimit){
			for(int i = 0; i < cumulativeLevels.length; i++) {
				if (cumulativeLevels[i]<unlockedCount) {
					nextLevelIndex = i;
					continue;
				} else {
					nextLevelIndex=i;
				}
				break;
			}
			nextLevelIndex=Math.min(nextLevelIndex, levelNames.size);
		}else{
			nextLevelIndex=currentLevelIndex;
		}
		// Clears regionCache entries from currentLevelIndex+1 down to 11; nothing is cleared while
		// currentLevelIndex+1 is below 11.
		for(int i=currentLevelIndex+1;i>=11;i--){
			BackgroundRules.regionCache.set(i, null);
		}
		// nextUnlockLevel is the cumulative count of the country after nextLevelIndex, capped at
		// the last country.
		nextUnlockLevel=cumulativeLevels[Math.min(nextLevelIndex+1, levelInfos.length-1)];
		
		eventRedDotDate = getString("showEventRedDotDate", "0000-00-00");
		eventRedDotPending = eventRedDotDate.equals(todayKey)?false:true;
		finishHintDate = getString("finishHintDate", "0000-00-00");
		finishCountToday = getInteger("toDayFinishCount", 0);
		String date = getString("lastEnterGameDate", "0000-00-00");
		// On the first launch of a new day, the finish count goes back to 0 and the new date is
		// stored.
		if(!date.equals(todayKey)){
			finishCountToday = 0;
			putInteger("toDayFinishCount", 0);
			putString("lastEnterGameDate", todayKey);
			flush();
			setFinishCount(todayKey, finishCountToday);
		}
		finishHintPending = finishHintDate.equals(todayKey)?false:true;
	}
	
	// LevelProgress methods
	public static void init(){
		instance=new LevelProgress();
	}
	
	private void jumpToLevel(int levelIndex){
		// Levels before finalLevel-1 get 4 stars. Cue experience is 50 per skipped level, so
		// finalLevel 5 gives totalExp=200.
		int finalLevel = levelIndex > levelNames.size ? levelNames.size : levelIndex;
		
		// Set tutorial as completed
		putBoolean("isJumpLevel", true);
		putInteger("tuto", 1);
		
		// Unlock up to the specified level
		putBoolean("isFrist", false);
		// unlock and nunlock both take finalLevel, which is capped at levelNames.size.
		putInteger("unlock", finalLevel);
		putInteger("nunlock", finalLevel);
		flush();
		
		// Set stars for all levels up to finalLevel
		for(int i=0; i<levelNames.size; i++) {
			if(i < finalLevel - 1) {
				putInteger("star_" + i, 4);
			} else {
				putInteger("star_" + i, 0);
			}
			flush();
		}
		int totalExp=(finalLevel - 1) * 50, leftoverExp=0, nextStickIndex=-1;
		currentStickIndex = getInteger("stickunow", 0);
		stickExp = getInteger("stickexp", 0);
		int sum=0;
		
		// unlock every cue whose experience is fully covered, the next one becomes the current cue
		for (int i = 1; i < StickDataTable.instance.links.length; i++) {
			int newSum = sum + StickDataTable.instance.links[i].exp;
			if (newSum > totalExp) {
				// With totalExp 200, a running sum of 150 and a link exp of 80, newSum 230
				// overshoots and leftoverExp = 200-150 = 50.
				leftoverExp = totalExp - (newSum - StickDataTable.instance.links[i].exp);
				nextStickIndex = i;
				System.out.println(leftoverExp);
				break;
			}
			sum = newSum;
			// Each fully covered link stores level 2 for the entry chosen by that link's id.
			putInteger("sticki_" + StickDataTable.instance.entries[StickDataTable.instance.links[i].id].id, 2);
		}
		
		// If every link is covered, nextStickIndex stays -1 and the stored current cue and
		// experience are left as they were.
		if (nextStickIndex != -1) {
			putInteger("stickunow", StickDataTable.instance.entries[nextStickIndex].id);
			putInteger("stickexp", leftoverExp);
		}
		
		putBoolean("firstJump", true);
		flush();
	}
	
	public void markRated(){
		rateShowed = 1;
		putInteger("rate_showed", 1);
		flush();
	}
	
	public void setFinishCount(String today, int count){
		putInteger("toDayFinishCount", count);
		putString("lastEnterGameDate", today);
		flush();
	}
	
	/**
	 * Called from the constructor and from finishLevel, so the field and nunlock never differ.
	 */
	public void setUnlockedCount(int count){
		unlockedCount = count;
		putInteger("nunlock", count);
		flush();
	}
	
	public void markEventRedDotShown(){
		eventRedDotPending = false;
		putString("showEventRedDotDate", todayKey);
		flush();
	}
	
	public void setShowTutorial(int value){
		showTutorial = value;
		putInteger("showTutorial", value);
		flush();
	}
	
	public void incrementFinishCount(){
		finishCountToday++;
		putInteger("toDayFinishCount", finishCountToday);
		flush();
	}

	
	public void setTutorial(int step){
		tutorialStep = step;
		putInteger("tuto", step);
		flush();
	}
	
	public void setUnlock(int level){
		unlockLimit = level;
		putInteger("unlock", level);
		flush();
	}
	
	public void setStickTutorial(int step){
		stickTutorial = step;
		putInteger("sticktuto", step);
		flush();
	}
	
	public void setStickExp(int exp){
		stickExp = exp;
		putInteger("stickexp", exp);
		flush();
	}
	
	/**
	 * Stores the level for the entry's id and logs a cue_get event only when the level is 2.
	 */
	public void setStickLevel(int stickIndex, int level){
		stickLevels[stickIndex] = level;
		putInteger("sticki_" + StickDataTable.instance.entries[stickIndex].id, level);
		flush();
		if (level == 2) {
			PoolGame.getInstance().screenManager.analytics.logEvent("Cue", "cue_get", stickIndex+"");
		}
	}
	
	public void setStickUnlocked(int stickIndex){
		currentStickIndex = stickIndex;
		putInteger("stickunow", StickDataTable.instance.entries[stickIndex].id);
		flush();
	}
	
	public void markFinishHintShown(){
		finishHintPending = false;
		putString("finishHintDate", todayKey);
		flush();
	}

	/**
	 * Clears both pending flags, the finish hint and the event red dot, for today.
	 */
	public void clearPending(){
		markFinishHintShown();
		markEventRedDotShown();
	}


	/**
	 * Applies a result of select stars to level index level. The old count is removed from the
	 * histogram and the country sums, then the kept count, the higher of select and the old value,
	 * is added back, so a worse replay lowers nothing. unlockedCount rises to at least level+2, so
	 * index 4 gives 6. Returns true once unlockedCount exceeds unlockLimit.
	 */
	public boolean finishLevel(int level, int select){
		for(int i=1;i<=starsPerLevel[level];i++){
			starHistogram[i]--;
		}
		int i, index = 0;
		// The country is the first one whose cumulative count exceeds level, or the last country
		// if none does.
		for(i = 0; i < cumulativeLevels.length; i++) {
			index=i;
			if (cumulativeLevels[i] > level) {
				break;
			}
		}
		levelStars[index]-=starsPerLevel[level];
		levelStarSum[index]-=Math.min(starsPerLevel[level], 3);
		levelStickCount[index]-=(starsPerLevel[level]>=4?1:0);
		int oldBest = levelBestStars[level];
		// Cue totals change only when select beats the best: a best of 2 and a select of 4 add one
		// cue and 3-2=1 star.
		if (select > oldBest){
			levelBestStars[level]=select;
			int counted = select;
			if (select==4){
				totalStickCount++;
				counted=3;
			}
			totalStickStars+=counted-oldBest;
		}
		
		lastUnlocked = level;
		selectedLevel = Math.max(select, starsPerLevel[level]);
		for(i=1;i<=selectedLevel;i++){
			starHistogram[i]++;
		}
		levelStars[index] += selectedLevel;
		levelStarSum[index] += Math.min(selectedLevel, 3);
		levelStickCount[index] += selectedLevel>=4?1:0;
		levelProgress[index]=levelStars[index]*1.0f / levelWidths[index] / 4.0f;
		unlockedCount = Math.max(unlockedCount, level + 2);
		setUnlockedCount(unlockedCount);
		// nextLevelIndex moves to the first country whose cumulative count exceeds unlockedCount-1
		// and stays the same if none does.
		for (i=0;i<cumulativeLevels.length;i++){
			if(unlockedCount-1<cumulativeLevels[i]){
	        	nextLevelIndex = i;
	        	break;
	        }
		}
		nextUnlockLevel=cumulativeLevels[Math.min(nextLevelIndex+1, levelInfos.length-1)];
		// The stored unlock is raised only if the next country is not ahead of the current one or
		// regionGate has nothing pending for the country after the current one. The unlockLimit
		// field is not changed here.
		if(instance.nextLevelIndex <= instance.currentLevelIndex
				|| !BackgroundRules.regionGate.isPending(Math.min(instance.currentLevelIndex + 1, levelInfos.length-1))){
        	putInteger("unlock", unlockedCount);
        }
        for (i=currentLevelIndex+1;i>=11;i--){
			BackgroundRules.regionCache.set(i, null);
		}
		// The stored star value is the kept maximum, so a later launch rebuilds the same totals.
		putInteger("star_"+level, selectedLevel);
		flush();
		return unlockedCount>unlockLimit;
	}


}
