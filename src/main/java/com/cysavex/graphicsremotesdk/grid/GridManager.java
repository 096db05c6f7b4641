package com.cysavex.graphicsremotesdk.grid;

/**
 * Grid maths for the element pages. A Java interface, so callers may use both the getX()/setX()
 * form and the Kotlin property form (gridManager.nbColumns, gridManager.squareType = ...).
 */
public interface GridManager {

    int calculateNbSquares(GridManagerImpl.SquareType squareType, int topBarHeight);

    GridManagerImpl.SquareType getSquareType();

    void setSquareType(GridManagerImpl.SquareType squareType);

    GridManagerImpl.SquareType getPreviousSquareType();

    int getNbSquares();

    void setNavBarPresent(boolean navBarPresent);

    int getPadding();

    int getCurrentSquareSize();

    int getNbColumns();

    int getNbRows();
}
