/*
 * Builds scene2d Groups for the table background and the board from JSON UI layouts, loading each
 * synchronously through the primary asset manager under the ccs/ root. The chosen paths are kept
 * in static fields, shared by all callers and overwritten on each load.
 */
package app.pool.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.garrevio.ui.ManagerUIEditor;
import com.garrevio.ui.loader.ManagerUILoader;

import app.config.GameAssets;
import com.badlogic.gdx.Gdx;

public class TableUiLoader
{
    public static String tableBackPath;
    public static String boardPath;
    public static int boardVariant = 1;

    public static Group loadTableBack(int no)
    {
        // Board ids null, 0_1, 5_1, 4_1 and 2_1 override no and always use back6.
        // GameState.instance and its shotMode must be set before this runs.
        tableBackPath = "ccs/tablebacks/back" + no + ".json";
        if (GameState.instance.shotMode.boardId == null || GameState.instance.shotMode.boardId.equals("0_1") || GameState.instance.shotMode.boardId.equals("5_1") || GameState.instance.shotMode.boardId.equals("4_1") || GameState.instance.shotMode.boardId.equals("2_1"))
        {
            tableBackPath = "ccs/tablebacks/back6.json";
        }

        GameAssets.getPrimaryManager().load(tableBackPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        // finishLoading blocks the calling thread until all queued assets are loaded, so the
        // following get finds the layout ready.
        GameAssets.getPrimaryManager().finishLoading();
        ManagerUIEditor ui = GameAssets.getPrimaryManager().get(tableBackPath, ManagerUIEditor.class);
        return ui.createGroup();
    }

    public static Group loadBoard(String boardId)
    {
        // A null id falls back to 0_1, giving ccs/boards/board0_1.json.
        if (boardId == null)
        {
            boardId = "0_1";
        }

        boardPath = "ccs/boards/board" + boardId + ".json";
        boardVariant = 1;
        if (!Gdx.files.internal(boardPath).exists())
        {
            boardPath = "ccs/boards/board" + boardId + ".json";
            boardVariant = 1;
        }

        // Returns null when no layout file exists for the id, so callers must handle a missing
        // board.
        if (!Gdx.files.internal(boardPath).exists())
        {
            return null;
        }

        GameAssets.getPrimaryManager().load(boardPath, ManagerUIEditor.class, new ManagerUILoader.ManagerUIParameter("ccs/"));
        GameAssets.getPrimaryManager().finishLoading();
        ManagerUIEditor ui = GameAssets.getPrimaryManager().get(boardPath, ManagerUIEditor.class);
        return ui.createGroup();
    }
}
