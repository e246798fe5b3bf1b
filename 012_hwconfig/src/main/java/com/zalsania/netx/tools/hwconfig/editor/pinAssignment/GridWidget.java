/*
 * Draws a zoomable grid of rectangular cells on a canvas inside a ScrolledComposite. Each cell can
 * be filled with a color, marked with a small circle in its top-left corner and given centered,
 * wrapped text, and labels are drawn around the grid's border. The paint listener runs one-time
 * setup on the first paint, then lays out every cell, stores each cell's rectangle in the cell,
 * paints only cells that touch the damaged region, and draws labels from those stored rectangles.
 * The shared scale field drives cell size, circle size, text font and the parent's minimum size,
 * and Ctrl-wheel and the public zoom methods change it. Public operations other than getCell and
 * the label setters throw until that first paint has run.
 */
package com.zalsania.netx.tools.hwconfig.editor.pinAssignment;

import com.zalsania.netx.cdt.shared.swt.DPIUtil;

import java.util.stream.IntStream;

import org.apache.commons.text.WordUtils;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class GridWidget extends Canvas {

	/**
	 * Blank margin added on each side of the grid when sizing the scrolled parent; it is not used
	 * when centering the cells in the canvas.
	 */
	private static final int GRID_PADDING = 20;

	/**
	 * Cell size in pixels at scale 1, adjusted for the display's DPI through DPIUtil.
	 */
	private static final int CELL_WIDTH = DPIUtil.scale(74);

	private static final int CELL_HEIGHT = DPIUtil.scale(44);

	/**
	 * Gap between adjacent cells in pixels; it is never multiplied by scale.
	 */
	private static final int CELL_SPACING = 1;

	private static final String TEXT_FONT = "Consolas";

	private static final int TEXT_FONT_HEIGHT = 8;

	/**
	 * Subtracted from the computed characters per cell so that wrapped text keeps some room inside
	 * the cell.
	 */
	private static final int TEXT_OFFSET = 2;

	/**
	 * Circle diameter and its inset from the cell's top-left corner at scale 1; both are
	 * multiplied by scale when drawn.
	 */
	private static final int CIRCLE_SIZE = 7;

	private static final int CIRCLE_OFFSET = 2;

	/**
	 * Step used by zoomIn and zoomOut; SCALE_FACTOR is the finer step used by Ctrl-wheel and near
	 * the scale limits.
	 */
	private static final float BUTTON_SCALE_FACTOR = 0.1f;

	private static final float SCALE_FACTOR = 0.05f;

	private static final float MIN_SCALE = BUTTON_SCALE_FACTOR;

	/**
	 * Upper limit in pixels for the padded grid in either direction; calculateMaxScale derives
	 * maxScale from it.
	 */
	private static final float MAX_CANVAS_SIZE = 32767F;

	/**
	 * Set at the end of the first paint's setup and checked by the public operations.
	 */
	private boolean isInitialized;

	/**
	 * Current zoom factor; 1 means cells at their DPI-scaled base size.
	 */
	private float scale = 1;

	/**
	 * Computed once on the first paint, from the scale in effect at that time.
	 */
	private float maxScale;

	/**
	 * Maximum characters per line of cell text, computed once from the font of the first paint's
	 * GC.
	 */
	private int wrapLength;

	/**
	 * Labels are used only when both rowLabels and colLabels are set, and then they must have at
	 * least numRows and numCols entries.
	 */
	private String[] rowLabels;

	private String[] colLabels;

	/**
	 * numRows by numCols, created in the constructor; each Cell's area is rewritten on every
	 * paint.
	 */
	private Cell[][] cells;

	/**
	 * Owned by this widget, so the fonts it creates for labels and cell text are released when the
	 * widget is disposed.
	 */
	private LocalResourceManager resourceManager;

	/**
	 * Scrolled container whose minimum size and origin the zoom code sets.
	 */
	private ScrolledComposite parent;

	private int numRows;

	private int numCols;

	public GridWidget(ScrolledComposite parent, int numRows, int numCols, int style) {
		super(parent, style);
		this.parent = parent;
		this.numRows = numRows;
		this.numCols = numCols;

		cells = initializeCells();
		resourceManager = new LocalResourceManager(JFaceResources.getResources(), this);

		addPaintListener(e -> {
			// The setup needs a GC and a parent that has been laid out, so it runs on the first
			// paint rather than in the constructor.
			if (!isInitialized) {
				calculateWrapLength(e.gc);
				calculateMaxScale();
				setParentMinSize();
				isInitialized = true;
			}

			// The event's rectangle is the damaged region; every cell is still laid out, but only
			// cells intersecting it are painted.
			Rectangle bounds = new Rectangle(e.x, e.y, e.width, e.height);
			drawGridCells(e.gc, bounds);
			// Labels are drawn after the cells because they read the areas that drawGridCells has
			// just stored.
			drawGridLabels(e.gc);
		});

		// Only wheel events with MOD1 held (Ctrl, or Command on macOS) zoom, one SCALE_FACTOR step
		// at a time and centered on the pointer.
		addMouseWheelListener(e -> {
			if ((e.stateMask & SWT.MOD1) == SWT.MOD1) {
				if (e.count > 0) {
					if (scale < maxScale) {
						scale += SCALE_FACTOR;
						// Rounding to two decimals keeps repeated 0.05 steps on exact values, such
						// as 1.05 and 1.1, instead of drifting float sums.
						scale = roundNumber(scale, 2);
						scaleGrid(e.x, e.y, true);
					}
				} else if (scale > MIN_SCALE) {
					scale -= SCALE_FACTOR;
					scale = roundNumber(scale, 2);
					scaleGrid(e.x, e.y, true);
				}
			}
		});
	}

	/**
	 * Fills every slot with an empty Cell; it assigns the field as well as returning the array.
	 */
	private Cell[][] initializeCells() {
		cells = new Cell[numRows][numCols];
		for (int row = 0; row < numRows; row++) {
			for (int col = 0; col < numCols; col++) {
				cells[row][col] = new Cell();
			}
		}
		return cells;
	}

	/**
	 * Cell areas are null until the first paint, so Cell setters called before then do not trigger
	 * a repaint.
	 */
	private void redraw(Rectangle rectangle) {
		if (rectangle != null) {
			redraw(rectangle.x, rectangle.y, rectangle.width, rectangle.height, false);
		}
	}

	/**
	 * For each axis it finds the largest 0.05 step at which the padded grid fits the parent, takes
	 * the smaller one, floors it to a multiple of 0.05 and clamps it at MIN_SCALE. Example: a
	 * width factor of 0.87 and a height factor of 0.93 give min 0.87, which floors to 0.85.
	 */
	private void calculateScaleToFit() {
		// Scrollbar sizes are added back, because a grid that fits needs no scrollbars.
		int parentWidth = getParentWidth();
		int parentHeight = getParentHeight();
		float widthFactor = getDimensionScaleFactor(parentWidth, CELL_WIDTH, numCols);
		float heightFactor = getDimensionScaleFactor(parentHeight, CELL_HEIGHT, numRows);
		float maxScaleToFit = Math.min(widthFactor, heightFactor);
		scale = roundNumber(roundToNearestMultiple(maxScaleToFit, SCALE_FACTOR), 2);
		scale = Math.max(MIN_SCALE, scale); // ensure new scale is not too small
	}

	/**
	 * Divides 32767 by the padded size at the current scale and rounds to one decimal. Example: 20
	 * columns of 74 px at scale 1 give 20*74 + 19 = 1499, plus 40 padding is 1539, and 32767/1539
	 * ≈ 21.29, so 21.3.
	 */
	private void calculateMaxScale() {
		int scaledWidth = getScaledGridDimensionWithPadding(scale, CELL_WIDTH, numCols);
		int scaledHeight = getScaledGridDimensionWithPadding(scale, CELL_HEIGHT, numRows);
		float maxWidthScale = roundNumber(MAX_CANVAS_SIZE / scaledWidth, 1); // ~0x7FFF
		float maxHeightScale = roundNumber(MAX_CANVAS_SIZE / scaledHeight, 1); // ~0x7FFF
		maxScale = Math.min(maxWidthScale, maxHeightScale);
	}

	/**
	 * Divides the unscaled cell width by the average character width of the GC's font. Example: 74
	 * / 6.0 = 12.33, truncated to 12, minus 2 gives 10 characters.
	 */
	private void calculateWrapLength(GC gc) {
		gc.getFont().getFontData()[0].setName(TEXT_FONT);
		wrapLength = (int) (CELL_WIDTH / gc.getFontMetrics().getAverageCharacterWidth()) - TEXT_OFFSET;
	}

	/**
	 * Sets the parent's minimum size to the padded grid at the new scale. When isRelativeToPoint
	 * is true, it also moves the origin so that the content under (x, y) stays roughly in place,
	 * then repaints.
	 */
	private void scaleGrid(int x, int y, boolean isRelativeToPoint) {
		int scaledWidth = getScaledGridDimensionWithPadding(scale, CELL_WIDTH, numCols);
		int scaledHeight = getScaledGridDimensionWithPadding(scale, CELL_HEIGHT, numRows);
		if (isRelativeToPoint) {
			// The origin is computed before setMinSize, which can lay out the parent and resize
			// this canvas, so that it uses the canvas size from before this zoom step.
			Point origin = calculateZoomOrigin(scaledWidth, scaledHeight, x, y);
			parent.setMinSize(scaledWidth, scaledHeight);
			parent.setOrigin(origin);
		} else {
			parent.setMinSize(scaledWidth, scaledHeight);
		}
		redraw();
	}

	/**
	 * Shifts the origin by the grid's growth times the pointer's relative position in the canvas.
	 * Example: canvas 1000 wide, new width 1200, pointer at x 250 gives pX 0.25 and dX 200, so
	 * origin.x moves by 50. When zooming out, dX is negative and the origin moves back.
	 */
	private Point calculateZoomOrigin(int scaledWidth, int scaledHeight, int mouseX, int mouseY) {
		int dX = scaledWidth - getClientArea().width;
		int dY = scaledHeight - getClientArea().height;

		float pX = (float) (mouseX - getClientArea().x) / getClientArea().width;
		float pY = (float) (mouseY - getClientArea().y) / getClientArea().height;

		int originX = parent.getOrigin().x + Math.round(pX * dX);
		int originY = parent.getOrigin().y + Math.round(pY * dY);

		return new Point(originX, originY);
	}

	private void drawGridCells(GC gc, Rectangle bounds) {
		// Centers the grid, without padding, in the canvas. Example: canvas 1600 wide and grid
		// 1499 wide give x = 50.
		int x = (getClientArea().width - getScaledGridDimension(scale, CELL_WIDTH, numCols)) / 2;
		int y = (getClientArea().height - getScaledGridDimension(scale, CELL_HEIGHT, numRows)) / 2;
		// Cell sizes are truncated to whole pixels, the same truncation getScaledGridDimension
		// uses, so the centering matches the drawn width.
		int width = (int) (CELL_WIDTH * scale);
		int height = (int) (CELL_HEIGHT * scale);
		for (int row = 0; row < cells.length; row++) {
			x = (getClientArea().width - getScaledGridDimension(scale, CELL_WIDTH, numCols)) / 2;
			for (int col = 0; col < cells[row].length; col++) {
				Rectangle rectangle = new Rectangle(x, y, width, height);
				// The area is stored even for cells that are not painted, because labels, hit
				// testing and Cell setters rely on it.
				cells[row][col].setArea(rectangle);
				if (rectangle.intersects(bounds)) {
					Color color = cells[row][col].getColor();
					drawCellColor(gc, rectangle, color);
					Color circleColor = cells[row][col].getCircle();
					drawCellCircle(gc, rectangle, circleColor);
					String text = cells[row][col].getText();
					drawCellText(gc, rectangle, text);
				}
				x += width + CELL_SPACING;
			}
			y += height + CELL_SPACING;
		}
	}

	/**
	 * Label font is the system font with its height divided by the DPI scale; it does not follow
	 * the zoom.
	 */
	private void drawGridLabels(GC gc) {
		// label font
		FontData fontData = Display.getDefault().getSystemFont().getFontData()[0];
		fontData.setHeight(Math.round(fontData.getHeight() / DPIUtil.DPI_SCALE));
		gc.setFont(resourceManager.get(createFontDescriptor(fontData)));
		// label spacing
		int averageCharacterWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
		int characterHeight = gc.getFontMetrics().getHeight();

		// label as normal
		if (rowLabels != null && colLabels != null) {
			for (int row = 0; row < cells.length; row++) {
				Rectangle rectangle = cells[row][0].getArea();
				String currentRowLabel = rowLabels[row];
				int stringExtent = gc.stringExtent(currentRowLabel).x;
				// Right-aligned so the text ends one average character width before the cell's
				// left edge, and vertically centered on the row.
				gc.drawText(currentRowLabel, rectangle.x - averageCharacterWidth - stringExtent,
						rectangle.y + rectangle.height / 2 - characterHeight / 2, true);
				for (int col = 0; col < cells[row].length; col++) {
					String currentColLabel = colLabels[col];
					if (row == 0) { // first row
						rectangle = cells[row][col].getArea();
						stringExtent = gc.stringExtent(currentColLabel).x;
						gc.drawText(currentColLabel, rectangle.x + rectangle.width / 2 - stringExtent / 2,
								rectangle.y - characterHeight, true);
					} else if (row == cells.length - 1) { // last row
						rectangle = cells[row][col].getArea();
						stringExtent = gc.stringExtent(currentColLabel).x;
						gc.drawText(currentColLabel, rectangle.x + rectangle.width / 2 - stringExtent / 2,
								rectangle.y + rectangle.height, true);
					}
				}
				rectangle = cells[row][cells[row].length - 1].getArea();
				gc.drawText(currentRowLabel, rectangle.x + rectangle.width + averageCharacterWidth,
						rectangle.y + rectangle.height / 2 - characterHeight / 2, true);
			}
		} else { // number bga as default
			// Numbers the perimeter cells, skipping the corners, in this order: down the left
			// side, left to right along the bottom, up the right side, right to left along the
			// top. Example: a 4x5 grid gives left 1–2, bottom 3–5, right 6–7, top 8–10. The array
			// has 2*(rows+cols) entries, 8 more than are used.
			String[] pinLabels = IntStream.rangeClosed(1, 2 * (numRows + numCols))
					.mapToObj(String::valueOf)
					.toArray(String[]::new);
			int labelCounter = 0;
			for (int row = 1; row < cells.length - 1; row++) { // left row
				Rectangle rectangle = cells[row][0].getArea();
				String currentRowLabel = pinLabels[labelCounter++];
				int stringExtent = gc.stringExtent(currentRowLabel).x;
				gc.drawText(currentRowLabel, rectangle.x - averageCharacterWidth - stringExtent,
						rectangle.y + rectangle.height / 2 - characterHeight / 2, true);
			}
			for (int col = 1; col < cells[cells.length - 1].length - 1; col++) { // bottom row
				Rectangle rectangle = cells[cells.length - 1][col].getArea();
				String currentColLabel = pinLabels[labelCounter++];
				int stringExtent = gc.stringExtent(currentColLabel).x;
				gc.drawText(currentColLabel, rectangle.x + rectangle.width / 2 - stringExtent / 2,
						rectangle.y + rectangle.height, true);
			}
			for (int row = cells.length - 2; row > 0; row--) { // right row
				Rectangle rectangle = cells[row][cells[row].length - 1].getArea();
				String currentRowLabel = pinLabels[labelCounter++];
				// Starts one character width past the cell's right edge, so the text extent is not
				// needed here.
				gc.drawText(currentRowLabel, rectangle.x + rectangle.width + averageCharacterWidth,
						rectangle.y + rectangle.height / 2 - characterHeight / 2, true);
			}
			for (int col = cells[0].length - 2; col > 0; col--) { // top row
				Rectangle rectangle = cells[0][col].getArea();
				String currentColLabel = pinLabels[labelCounter++];
				int stringExtent = gc.stringExtent(currentColLabel).x;
				gc.drawText(currentColLabel, rectangle.x + rectangle.width / 2 - stringExtent / 2,
						rectangle.y - characterHeight, true);
			}
		}
	}

	/**
	 * A null color leaves the cell unfilled.
	 */
	private void drawCellColor(GC gc, Rectangle rectangle, Color color) {
		if (color != null) {
			gc.setBackground(color);
			gc.fillRectangle(rectangle);
		}
	}

	private void drawCellCircle(GC gc, Rectangle rectangle, Color color) {
		if (color != null) {
			gc.setAntialias(SWT.ON);
			gc.setBackground(color);
			// Circle offset and size are rounded after scaling. Example: scale 2 gives a 4 px
			// inset and a 14 px diameter.
			int circleOffset = Math.round(CIRCLE_OFFSET * scale);
			int circleSize = Math.round(CIRCLE_SIZE * scale);
			gc.fillOval(rectangle.x + circleOffset, rectangle.y + circleOffset, circleSize,
					circleSize);
		}
	}

	private void drawCellText(GC gc, Rectangle rectangle, String text) {
		if (text != null && !text.isEmpty()) {
			// The font is set for each text cell, so its height always follows the current scale.
			gc.setFont(scaleFontToFit(gc));
			gc.setTextAntialias(SWT.ON);
			String wrappedText = wrapText(text, wrapLength);
			int stringWidth = gc.textExtent(wrappedText).x;
			// Width and height are measured on the wrapped, possibly multi-line text, so the whole
			// block is centered in the cell.
			int stringHeight = gc.textExtent(wrappedText).y;
			int x = rectangle.x + rectangle.width / 2 - stringWidth / 2;
			int y = rectangle.y + rectangle.height / 2 - stringHeight / 2;
			gc.drawText(wrappedText, x, y, true);
		}
	}

	/**
	 * Takes the GC's current font and sets its name and a height of 8 × scale, rounded. Example:
	 * scale 1.25 gives height 10. Fonts come from the resource manager and are released with it.
	 */
	private Font scaleFontToFit(GC gc) {
		FontData fontData = gc.getFont().getFontData()[0];
		fontData.setName(TEXT_FONT);
		fontData.setHeight(Math.round(TEXT_FONT_HEIGHT * scale));
		return resourceManager.get(createFontDescriptor(fontData));
	}

	private String wrapText(String text, int wrapLength) {
		// With wrapLongWords set to true, words longer than wrapLength are split. Example with
		// length 10: ABCDEFGHIJK becomes ABCDEFGHIJ, a line break and K, which the next line
		// rejoins into ABCDEFGHIJK.
		String wrappedText = WordUtils.wrap(text, wrapLength, System.lineSeparator(), true);
		wrappedText = wrappedText.replaceAll("\\R(.$)", "$1"); // join a single trailing character to the previous line
		return wrappedText;
	}

	/**
	 * Walks from the current scale in 0.05 steps. If the grid is too large, it returns the first
	 * smaller scale that fits, or MIN_SCALE. If the grid is too small, it returns the exact match,
	 * or the last step before overshooting, or maxScale. On an exact fit it returns the current
	 * scale.
	 */
	private float getDimensionScaleFactor(int parentDimension, int cellDimension, int numElements) {
		int scaledDimension = getScaledGridDimensionWithPadding(scale, cellDimension, numElements);
		if (scaledDimension > parentDimension) {
			// in case scaledWidth > parentWidth search for largest scale <= parentWidth
			for (float i = scale; i > MIN_SCALE; i -= SCALE_FACTOR) { // 0.1 is the absolute minimum scale
				scaledDimension = getScaledGridDimensionWithPadding(roundNumber(i, 2), cellDimension, numElements);
				if (scaledDimension <= parentDimension) {
					return roundNumber(i, 2);
				}
			}
			return MIN_SCALE;
		} else if (scaledDimension < parentDimension) {
			// in case scaledWidth < parentWidth search for largest scale < parentWidth
			for (float i = scale; i < maxScale; i += SCALE_FACTOR) {
				scaledDimension = getScaledGridDimensionWithPadding(roundNumber(i, 2), cellDimension, numElements);
				if (scaledDimension == parentDimension) {
					return roundNumber(i, 2);
				} else if (scaledDimension > parentDimension) {
					// One step back gives the last scale that still fit.
					return roundNumber(i - SCALE_FACTOR, 2);
				}
			}
			return maxScale;
		}
		return scale;
	}

	private int getScaledGridDimensionWithPadding(float scale, int cellDimension, int numElements) {
		return GRID_PADDING + getScaledGridDimension(scale, cellDimension, numElements) + GRID_PADDING;
	}

	/**
	 * Example: 3 cells of 74 px at scale 1.5 give (int) 111 × 3 = 333, plus 2 gaps, for 335.
	 */
	private int getScaledGridDimension(float scale, int cellDimension, int numElements) {
		return numElements * (int) (cellDimension * scale) + (numElements - 1) * CELL_SPACING;
	}

	/**
	 * Adds the vertical scrollbar's width when it is visible, so the result is the viewport width
	 * as if no scrollbar were shown.
	 */
	private int getParentWidth() {
		if (parent.getVerticalBar().isVisible()) {
			return parent.getClientArea().width + parent.getVerticalBar().getSize().x;
		}
		return parent.getClientArea().width;
	}

	private int getParentHeight() {
		if (parent.getHorizontalBar().isVisible()) {
			return parent.getClientArea().height + parent.getHorizontalBar().getSize().y;
		}
		return parent.getClientArea().height;
	}

	private void setParentMinSize() {
		int scaledWidth = getScaledGridDimensionWithPadding(scale, CELL_WIDTH, numCols);
		int scaledHeight = getScaledGridDimensionWithPadding(scale, CELL_HEIGHT, numRows);
		parent.setMinSize(scaledWidth, scaledHeight);
	}

	/**
	 * Example: 1.1500001 with two places gives round(115.00001) = 115, so 1.15.
	 */
	private float roundNumber(float number, int numberOfDecimalPlaces) {
		return (float) Math.round(number * Math.pow(10, numberOfDecimalPlaces))
				/ (float) Math.pow(10, numberOfDecimalPlaces);
	}

	/**
	 * Floors to the multiple. Example: 0.87 / 0.05 = 17.4, floored to 17, times 0.05 gives 0.85.
	 */
	private float roundToNearestMultiple(float number, float nearestMultiple) {
		return (float) Math.floor(number / nearestMultiple) * nearestMultiple;
	}

	private FontDescriptor createFontDescriptor(FontData data) {
		return FontDescriptor.createFrom(data);
	}

	/**
	 * Steps by 0.1 while the result stays below maxScale, and otherwise by 0.05. The viewport
	 * center, which is the origin plus half the client area, is in canvas coordinates, like the
	 * wheel's mouse position.
	 */
	public void zoomIn() {
		if (!isInitialized) {
			throw new IllegalStateException("Grid Widget must be initialized before executing an operation.");
		}
		if (scale != maxScale) {
			if (scale + BUTTON_SCALE_FACTOR < maxScale) {
				scale += BUTTON_SCALE_FACTOR;
				scale = roundNumber(scale, 2);
			} else {
				scale += SCALE_FACTOR;
				scale = roundNumber(scale, 2);
			}

			Point currentOrigin = parent.getOrigin(); // find center of viewport
			int centerX = currentOrigin.x + parent.getClientArea().width / 2;
			int centerY = currentOrigin.y + parent.getClientArea().height / 2;

			scaleGrid(centerX, centerY, true);
			redraw();
		}
	}

	/**
	 * Steps down by 0.1 while the result stays at or above MIN_SCALE, and otherwise by 0.05,
	 * zooming around the viewport center.
	 */
	public void zoomOut() {
		if (!isInitialized) {
			throw new IllegalStateException("Grid Widget must be initialized before executing an operation.");
		}
		if (scale != MIN_SCALE) {
			if (scale - BUTTON_SCALE_FACTOR >= MIN_SCALE) {
				scale -= BUTTON_SCALE_FACTOR;
				scale = roundNumber(scale, 2);
			} else {
				scale -= SCALE_FACTOR;
				scale = roundNumber(scale, 2);
			}

			Point currentOrigin = parent.getOrigin(); // use center of viewport to calculate origin
			int centerX = currentOrigin.x + parent.getClientArea().width / 2;
			int centerY = currentOrigin.y + parent.getClientArea().height / 2;

			scaleGrid(centerX, centerY, true);
			redraw();
		}
	}

	/**
	 * Changes scale and minimum size but leaves the scroll origin untouched.
	 */
	public void scaleToFit() {
		if (!isInitialized) {
			throw new IllegalStateException("Grid Widget must be initialized before executing an operation.");
		}

		calculateScaleToFit();
		setParentMinSize();
		redraw();
	}

	/**
	 * Returns to scale 1; maxScale is not recomputed.
	 */
	public void scaleToOriginal() {
		if (!isInitialized) {
			throw new IllegalStateException("Grid Widget must be initialized before executing an operation.");
		}
		scale = 1;
		setParentMinSize();
		redraw();
	}

	/**
	 * The array is stored as given and takes effect on the next paint.
	 */
	public void setRowLabels(String[] labels) {
		rowLabels = labels;
	}

	public void setColLabels(String[] labels) {
		colLabels = labels;
	}

	/**
	 * Usable before the first paint, though the cell's area is null until then.
	 */
	public Cell getCell(int row, int col) {
		return cells[row][col];
	}

	/**
	 * Tests against the areas from the last paint, so x and y are canvas pixels. It returns null
	 * for points in cell gaps or outside the grid.
	 */
	public Cell getCellByCoordinates(int x, int y) {
		if (!isInitialized) {
			throw new IllegalStateException("Grid Widget must be initialized before executing an operation.");
		}
		for (int row = 0; row < cells.length; row++) {
			for (int col = 0; col < cells[row].length; col++) {
				Rectangle rectangle = cells[row][col].getArea();
				if (rectangle.contains(x, y)) {
					return cells[row][col];
				}
			}
		}
		return null;
	}

	/**
	 * Per-cell display state. Setters for color, text and circle repaint the cell's last painted
	 * area, while setData triggers no repaint.
	 */
	public class Cell {

		/**
		 * Rewritten by drawGridCells on every paint; null before the first paint.
		 */
		private Rectangle area;

		private Color color;

		private String text;

		/**
		 * Color of the corner circle; null means no circle is drawn.
		 */
		private Color circle;

		private Object data;

		public Rectangle getArea() {
			return area;
		}

		public void setArea(Rectangle area) {
			this.area = area;
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
			GridWidget.this.redraw(area);
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
			GridWidget.this.redraw(area);
		}

		public Color getCircle() {
			return circle;
		}

		public void setCircle(Color color) {
			circle = color;
			GridWidget.this.redraw(area);
		}

		public Object getData() {
			return data;
		}

		public void setData(Object data) {
			this.data = data;
		}
	}
}
