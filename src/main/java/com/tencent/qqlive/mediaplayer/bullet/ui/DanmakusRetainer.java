/*
 * Lays out danmakus in horizontal rows so that a new item takes a row where it will not collide
 * with the row's last item. The static fix sends each danmaku, by its type, to a retainer created
 * on first use: type 1 goes to R2LDanmakusRetainer and type 10 to SceneDanmakusRetainer. Each
 * retainer keeps a top offset for each row and the last danmaku placed in each row. clear empties
 * those row records but keeps the retainers, while release also drops the instances so the next
 * fix builds fresh ones.
 */
package com.tencent.qqlive.mediaplayer.bullet.ui;

import com.tencent.qqlive.mediaplayer.bullet.data.Config;
import com.tencent.qqlive.mediaplayer.bullet.entity.BaseDanmaku;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuTimer;
import com.tencent.qqlive.mediaplayer.bullet.logic.DrawTask;
import com.tencent.qqlive.mediaplayer.bullet.paint.AndroidDisplayer;
import com.tencent.qqlive.mediaplayer.bullet.paint.IDisplayer;

public class DanmakusRetainer {
    /**
     * Retainer singletons, created inside fix when first needed and reset to null by release.
     */
    private static IDanmakusRetainer rldrInstance = null;
    private static IDanmakusRetainer lrdrInstance = null;
    private static IDanmakusRetainer ftdrInstance = null;
    private static IDanmakusRetainer fbdrInstance = null;
    private static IDanmakusRetainer srldrInstance = null;
    
    public interface IDanmakusRetainer {
        /**
         * @return 是否被遮挡
         */
        public boolean fix(BaseDanmaku danmaku, IDisplayer disp, DanmakuTimer timer, DrawTask drawTask);
        public void clear();
    }

    /**
     * Returns the chosen retainer's result; a danmaku of any type other than 1 or 10 is not laid
     * out at all and yields false.
     */
    public static boolean fix(BaseDanmaku danmaku, IDisplayer disp, DanmakuTimer timer, DrawTask drawTask) {
        boolean result = false;
        int type = danmaku.getType();
        switch (type) {
            case 1:
                if (rldrInstance == null) {
                    rldrInstance = new R2LDanmakusRetainer();
                }
                result = rldrInstance.fix(danmaku, disp, timer, drawTask);
            break;
            case 10:
            	if (srldrInstance == null) {
                    srldrInstance = new SceneDanmakusRetainer();
                }
                result = srldrInstance.fix(danmaku, disp, timer, drawTask);
            break;
        }

        return result;
    }
    
    /**
     * The null checks let this run before any fix call. Only the row occupants are emptied, so the
     * R2L row offsets and row count stay as they are.
     */
    public static void clear() {
        if (rldrInstance != null)
            rldrInstance.clear();
        if (lrdrInstance != null)
            lrdrInstance.clear();
        if (ftdrInstance != null)
            ftdrInstance.clear();
        if (fbdrInstance != null)
            fbdrInstance.clear();
        if (srldrInstance != null)
            srldrInstance.clear();
    }

    /**
     * clear must run first, because the R2L row arrays are static and outlive the dropped
     * instance. Nulling afterwards makes the next fix build new retainers, and the R2L constructor
     * then recomputes the shared offsets.
     */
    public static void release() {
        clear();
        rldrInstance = null;
        lrdrInstance = null;
        ftdrInstance = null;
        fbdrInstance = null;
        srldrInstance = null;
    }

    /**
     * 从右到左弹幕碰撞检测工具类
     */
    public static class R2LDanmakusRetainer implements IDanmakusRetainer {
        /**
         * Passed as the top coordinate for items that are already shown, in place of a row offset.
         */
        private final int NOT_CARE = -1;
        /**
         * These fields are static, so every R2LDanmakusRetainer shares one set of row offsets and
         * occupants. They are read from the base config when the class loads and are changed only
         * by requestNewMargin and requestChangeLineCount.
         */
        private static int marginTop = Config.getBaseConfig().getMarginTop();
        private static int lineCount = Config.getBaseConfig().getRowCount();
        private static int[] topos = new int[lineCount];
        /**
         * danmakus[i] is the last item placed in row i and is the one each newcomer is tested
         * against; null means the row is free.
         */
        private static BaseDanmaku[] danmakus = new BaseDanmaku[lineCount];

        public R2LDanmakusRetainer() {
            // Adding 0.99999 before truncating rounds the line height up: 20.3 gives 21, while an
            // exact 20.0 stays 20. Rows then start at i*lineHeight+marginTop, so a height of 21
            // and a margin of 10 give tops of 10, 31 and 52.
            int lineHeight = (int) (AndroidDisplayer.getLineHeight() + 0.99999f);
            for (int i=0; i<lineCount; i++) {
                topos[i] = i * lineHeight + marginTop;
            }
        }
        
        /**
         * Recomputes the offsets for the current lineCount. It assumes topos already has lineCount
         * slots, which the constructor and requestChangeLineCount ensure.
         */
        public static void requestNewMargin() {
            marginTop = Config.getBaseConfig().getMarginTop();
            int lineHeight = (int) (AndroidDisplayer.getLineHeight() + 0.99999f);
            for (int i=0; i<lineCount; i++) {
                topos[i] = i * lineHeight + marginTop;
            }
        }
        
        /**
         * The row count must be updated and topos reallocated before requestNewMargin runs,
         * because it fills lineCount slots. Occupants are copied only for rows that exist in both
         * sizes: going from 5 rows to 3 keeps rows 0 to 2, and going from 3 to 5 keeps rows 0 to 2
         * and leaves rows 3 and 4 free.
         */
        public static void requestChangeLineCount() {
            int oldLineCount = lineCount;
            lineCount = Config.getBaseConfig().getRowCount();
            topos = null;
            topos = new int[lineCount];
            requestNewMargin();
            BaseDanmaku[] danmakusTmp = new BaseDanmaku[lineCount];
            for (int i=0; i<lineCount; i++) {
                danmakusTmp[i] = i < oldLineCount ? danmakus[i] : null;
            }
            danmakus = null;
            danmakus = danmakusTmp;
        }

        @Override
        public boolean fix(BaseDanmaku drawItem, IDisplayer disp, DanmakuTimer timer, DrawTask drawTask) {
            // Items outside the view are not laid out and are reported as not blocked.
            if (drawItem.isOutside()) {
                return false;
            }
            if (!drawItem.isShown()) {
                // Rows are tried from the top. The item takes the first free row, or the first row
                // whose occupant it will not hit within its duration at its timer's current time,
                // and it replaces that row's occupant.
                for (int i=0; i<lineCount; i++) { 
                    if (danmakus[i] == null) {
                        danmakus[i] = drawItem;
                        drawItem.layout(disp, drawItem.getLeft(), topos[i]);
                        return false;
                    } else {
                        boolean isHit = DanmakuUtils.willHitInDuration(disp, danmakus[i], drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond);
                        if (!isHit) {
                            danmakus[i] = drawItem;
                            drawItem.layout(disp, drawItem.getLeft(), topos[i]);
                            return false;
                        }
                    }
                }
                // Reached only when every row is occupied and would be hit. From here on the
                // method returns true, whether or not a retry places the item.
                boolean repeatable = drawItem.repeat();
                if (repeatable) {
                    // Each pass rechecks every row, and the loop runs again while repeat() returns
                    // true. No row can be null here, because the first pass would have taken a
                    // free row. A placed item is added to the draw task's queue only if it is not
                    // already there, so repeated retries do not enqueue it twice.
                    do {
                        for (int i=0; i<lineCount; i++) { 
                            boolean isHit = DanmakuUtils.willHitInDuration(disp, danmakus[i], drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond);
                            if (!isHit) {
                                danmakus[i] = drawItem;
                                drawItem.layout(disp, drawItem.getLeft(), topos[i]);
                                if (!drawTask.danmakuQueue.contains(drawItem) ) {
                                    drawTask.danmakuQueue.offer(drawItem);
                                }
                                return true;
                            }
                        }
                        repeatable = drawItem.repeat();
                    } while(repeatable);
                }

            } else {
                // 已显示状态,继续往左滚动
                drawItem.layout(disp, drawItem.getLeft(), NOT_CARE);
                return false;
            }
            return true;
        }

        @Override
        public void clear() {
            // Empties only the row occupants; offsets and row count are kept, so the next item
            // lands in row 0.
            for (int i=0; i<lineCount; i++) {
                danmakus[i] = null;
            }
        }

    }
    
    /**
     * Follows the same placement rules as R2LDanmakusRetainer, but its offsets and occupants are
     * per-instance final fields read from the type 10 config at construction. requestNewMargin and
     * requestChangeLineCount therefore do not affect it, and its row count is fixed for the life
     * of the instance.
     */
    static class SceneDanmakusRetainer implements IDanmakusRetainer {

    	private final int NOT_CARE = -1;
        private final int marginTop = Config.getConfig(10).getMarginTop();
        private final int lineCount = Config.getConfig(10).getRowCount();
        private final int[] topos = new int[lineCount];
        private final BaseDanmaku[] danmakus = new BaseDanmaku[lineCount];
        
        public SceneDanmakusRetainer() {
            int lineHeight = (int) (AndroidDisplayer.getLineHeight() + 0.99999f);
            for (int i=0; i<lineCount; i++) {
                topos[i] = i * lineHeight + marginTop;
            }
        }
    	
		@Override
		public boolean fix(BaseDanmaku drawItem, IDisplayer disp,
				DanmakuTimer timer, DrawTask drawTask) {
			
			// Returns false when the item is outside, when the first pass places it, or when it is
			// already shown; returns true when every row was blocked on the first pass.
			if (drawItem.isOutside()) {
                return false;
            }
            if (!drawItem.isShown()) {
                for (int i=0; i<lineCount; i++) { 
                    if (danmakus[i] == null) {
                        danmakus[i] = drawItem;
                        drawItem.layout(disp, drawItem.getLeft(), topos[i]);
                        return false;
                    } else {
                        boolean isHit = DanmakuUtils.willHitInDuration(disp, danmakus[i], drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond);
                        if (!isHit) {
                            danmakus[i] = drawItem;
                            drawItem.layout(disp, drawItem.getLeft(), topos[i]);
                            return false;
                        }
                    }
                }
                boolean repeatable = drawItem.repeat();
                if (repeatable) {
                    do {
                        for (int i=0; i<lineCount; i++) { 
                            boolean isHit = DanmakuUtils.willHitInDuration(disp, danmakus[i], drawItem, drawItem.getDuration(), drawItem.getTimer().currMillisecond);
                            if (!isHit) {
                                danmakus[i] = drawItem;
                                drawItem.layout(disp, drawItem.getLeft(), topos[i]);
                                if (!drawTask.danmakuQueue.contains(drawItem) ) {
                                    drawTask.danmakuQueue.offer(drawItem);
                                }
                                return true;
                            }
                        }
                        repeatable = drawItem.repeat();
                    } while(repeatable);
                }

            } else {
                // 已显示状态,位置不变
                drawItem.layout(disp, drawItem.getLeft(), NOT_CARE);
                return false;
            }
            return true;
		}

		@Override
		public void clear() {
			for (int i=0; i<lineCount; i++) {
                danmakus[i] = null;
            }
		}
    	
    }

    
}
