/*
 * A panel that plots daily balances as a line graph in one of three modes: a message only, one
 * balance list (optionally extended with the first future series), or several future series
 * sharing precomputed bounds. paintComponent first fills the shared scale fields (width, height,
 * y0, xInc, scale, min, max). Only then does it call drawDataLines, which reads them and, when
 * asked, records into dateList the indices where date markers go. The painting order is
 * background, data lines, date markers, axes and scale lines, and then the series again.
 */
package moneyview.gui.custom;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

import moneyview.data.AccountFuturBalance;
import moneyview.data.AccountsFuturData;
import moneyview.data.DayBalance;
import moneyview.data.Util;
import moneyview.gui.Constants;
import moneyview.gui.DisplayedAccount;
import moneyview.messages.Messages;

public class HMGraphRenderer extends JPanel {

	/**
	 * The series that sets horizontal spacing and the date labels. In the multi-series mode it is
	 * replaced at paint time by the first series.
	 */
	List<DayBalance> mdayBalances = null;
	AccountsFuturData accountsFuturData = null;
	AccountsFuturData accountFuturData = null;
	String message = null;

	/**
	 * Margins in pixels. The left one is wider to leave room for the amount labels.
	 */
	final int LEFT_PAD = 70;
	final int OTHER_PAD = 10;
	private long min, max;
	/**
	 * Upper bound on the number of scale steps across the range. The multi-series mode raises it
	 * to 12.
	 */
	private int valuesScaleLines = 6;
	/**
	 * y0 is the zero line's distance above the bottom margin, xInc is pixels per day, and scale is
	 * pixels per amount unit.
	 */
	double y0, xInc, scale;
	int width, height;
	float lineWidth = 3.0f;

	/**
	 * Indices into mdayBalances where vertical date lines are drawn. The list is refilled on every
	 * paint.
	 */
	List<Integer> dateList = new ArrayList<Integer>();

	public HMGraphRenderer() {
		super();
		setBackground(Color.white);
	}

	public HMGraphRenderer(String message) {
		this();
		this.message = message;
	}

	/**
	 * The future days are appended to the list passed in, so the caller's list itself grows.
	 */
	public HMGraphRenderer(List<DayBalance> dayBalances, AccountsFuturData accountFuturData) {
		this();
		mdayBalances = dayBalances;
		this.accountFuturData = accountFuturData;
		if (this.accountFuturData.accountFuturBalances.size()>0){
			for (DayBalance l_db : this.accountFuturData.accountFuturBalances.get(0).dayBalances) {
				mdayBalances.add(l_db);
			}		
		}
	}

	public HMGraphRenderer(AccountsFuturData accountsFuturData) {
		this();
		this.accountsFuturData = accountsFuturData;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		width = getWidth();
		height = getHeight();

		// Cleared because the first drawDataLines call with populateDateList set adds the indices
		// again.
		dateList.clear();

		if (message != null) {
			g2.setFont(Constants.arialBold20Font);
			g2.drawString(message, width / 2 - 200, height / 2);
			return;
		}
		
		if (DisplayedAccount.isThereAStackedAccount()) {			
			g2.setFont(Constants.arialBold20Font);
			g2.drawString(Messages.getString("HMGraphRenderer.0"), width / 2 - 200, height / 2); //$NON-NLS-1$
			return;
		}
		
		if (accountsFuturData != null) {
			if (accountsFuturData.accountFuturBalances.size()==0) {
				g2.setFont(Constants.arialBold20Font);
				g2.drawString(Messages.getString("HMGraphRenderer.1"), width / 2 - 200, height / 2); //$NON-NLS-1$
				return;				
			}			
			// min and max come precomputed from the data rather than from calculateMinAndMax, so
			// every series shares one vertical scale.
			mdayBalances = accountsFuturData.accountFuturBalances.get(0).dayBalances;
			min = accountsFuturData.afbMin;
			max = accountsFuturData.afbMax;
			valuesScaleLines = 12;
		} else {
			if (mdayBalances.size()==0) {
				g2.setFont(Constants.arialBold20Font);
				g2.drawString(Messages.getString("HMGraphRenderer.2"), width / 2 - 200, height / 2); //$NON-NLS-1$
				return;
			}
			calculateMinAndMax();
		}

		AffineTransform originTransform = g2.getTransform();

		g2.setFont(new Font("Arial", Font.PLAIN, 10));

		Font font = g2.getFont();
		FontRenderContext frc = g2.getFontRenderContext();
		LineMetrics lm = font.getLineMetrics("0", frc);// "0" is for nothing in
														// particular, just a
														// char

		float sh = lm.getAscent() + lm.getDescent();

		// For example, with height 320, min -200000 and max 200000, y0 = -(300/400000 × -200000) =
		// 150. The zero line is then at -150+320-10 = 160 px.
		y0 = -(((double) (height - 20) / (max - min) * min));
		// Spreads the days over the plot width; for example, 800 px wide with 100 days gives
		// 720/99 ≈ 7.27 px per day.
		xInc = (double) (width - LEFT_PAD - OTHER_PAD) / (mdayBalances.size() - 1);
		scale = (double) (height - OTHER_PAD*2 - lineWidth) / (max - min);

		
		// Draw background
		
		g2.setPaint(Constants.graphUpBackgroundColor);
		g2.fillRect(LEFT_PAD, OTHER_PAD, width-OTHER_PAD-LEFT_PAD, (height-2*OTHER_PAD));
		g2.setPaint(Constants.graphDownBackgroundColor);
		// The lower color runs from the zero line down y0 pixels. In the example above that covers
		// 160 to 310, the bottom of the plot.
		g2.fillRect(LEFT_PAD, height-(int)y0-OTHER_PAD, width-OTHER_PAD-LEFT_PAD, (int)y0);
		
		
		// Draw connecting lines
		if (accountsFuturData!=null) {
			boolean storeDateLines = true;
			int i=0;
			for (AccountFuturBalance l_afb : accountsFuturData.accountFuturBalances) {
				// Each series is drawn first as a gray shadow 2 px lower and then in its color.
				// Only the first series records date positions, and the colors cycle through
				// graphColors by modulo.
				drawDataLines(l_afb.dayBalances, g2, false, Color.gray, storeDateLines, 2, false);
				drawDataLines(l_afb.dayBalances, g2, false, Constants.graphColors[i++ %Constants.graphColors.length], false, 0, false);				
				storeDateLines = false;
			}
		} else {
			// The area between the line and zero is filled first, while the date positions are
			// recorded. The line and its point circles are then drawn in gray.
			drawDataLines(mdayBalances, g2, true, Constants.graphColors[0], true, 0, true);
			drawDataLines(mdayBalances, g2, false, Color.gray, false, 0, false);
		}
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		Color dateLinesColor = new Color(186, 172, 116);
		Color dateLabelsColor = Color.black;

		// Draw dates
	
		g2.setPaint(new Color(96, 77, 0));
		// Each marker is a full-height vertical line plus a date rotated 45 degrees up from the
		// bottom. The transform is reset after each marker so translations do not accumulate.
		for (int i=0; i<dateList.size(); i++){
			double y1 = OTHER_PAD;
			double x2 = LEFT_PAD + dateList.get(i) * xInc;
				
			g2.setPaint(dateLinesColor);
			g2.drawLine((int) x2 - 1, height-OTHER_PAD, (int) x2 - 1, (int) y1);	
			
			String s = Util.getSimpleDateFormatter().format(mdayBalances.get(dateList.get(i)).date);
			g2.translate(x2, height-OTHER_PAD - sh);
			g2.transform(AffineTransform.getRotateInstance(-Math.PI / 4));
			g2.setPaint(dateLabelsColor);
			g2.drawString(s, 0, -4);
			g2.setTransform(originTransform);
		}
		g2.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setPaint(Color.black);
		// Draw Y axis
		g2.draw(new Line2D.Double(LEFT_PAD , OTHER_PAD, LEFT_PAD, height-OTHER_PAD));
		// Draw X axis
		g2.draw(new Line2D.Double(LEFT_PAD, height-OTHER_PAD, width - OTHER_PAD, height-OTHER_PAD));

		// The first and last dates are written rotated 90 degrees along the left and right edges.
		String s = Util.getSimpleDateFormatter().format(mdayBalances.get(0).date);
		float sw = (float) font.getStringBounds(s, frc).getWidth();
		g2.translate(sh, height-OTHER_PAD - sh);
		g2.transform(AffineTransform.getRotateInstance(-Math.PI / 2));
		g2.drawString(s, height / 2 - sw, LEFT_PAD);

		// restore original transform
		g2.setTransform(originTransform);

		s = Util.getSimpleDateFormatter().format(mdayBalances.get(mdayBalances.size() - 1).date);
		sw = (float) font.getStringBounds(s, frc).getWidth();
		g2.translate(width, height-OTHER_PAD - sh);
		g2.transform(AffineTransform.getRotateInstance(-Math.PI / 2));
		g2.drawString(s, 0, 0);

		// restore original transform
		g2.setTransform(originTransform);

		s = Util.longAmountToString(0l); //$NON-NLS-1$
		sw = (float) font.getStringBounds(s, frc).getWidth();
		// Zero's label and gridline sit at the same height the data lines use for a zero balance.
		g2.drawString(s, LEFT_PAD - sw - 4, (float) -y0 + (float) height-OTHER_PAD);
		g2.drawLine(LEFT_PAD-3, (int)-y0 + height-OTHER_PAD, width - OTHER_PAD, (int)-y0 + height-OTHER_PAD);

		// *** Draw Y axis values
		s = Util.longAmountToString(max); //$NON-NLS-1$
		sw = (float) font.getStringBounds(s, frc).getWidth();
		g2.drawString(s, LEFT_PAD - sw - 4, OTHER_PAD);
		g2.drawLine(LEFT_PAD-3, OTHER_PAD, width - OTHER_PAD, OTHER_PAD);

		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setPaint(Color.black);

		// Draw positive values
		int[] l_baseFactors = { 1, 2, 5 };
		// Candidate steps are 1, 2 and 5 times powers of ten.
		int l_baseFactorIndex = 0;
		double l_minMaxDelta = max-min;
		double l_factor = 1;
		
		// Takes the smallest step giving fewer than valuesScaleLines steps over max-min. For
		// example, a delta of 550000 with a limit of 6 rejects 50000 (11 steps) and settles on
		// 100000 (5.5).
		while ((l_minMaxDelta / ( l_baseFactors[l_baseFactorIndex] * l_factor)) >= valuesScaleLines) {
			if (++l_baseFactorIndex > 2) {
				l_factor *= 10;
				l_baseFactorIndex = 0;
			}
		}
		l_factor *= l_baseFactors[l_baseFactorIndex];

		// Gridlines go at whole multiples of the step, strictly between zero and max here and
		// between zero and min in the next loop, because zero and max have their own lines above.
		for (int i = 1; i * l_factor < max; i++) {
			s = Util.longAmountToString(Math.round(i * l_factor)); //$NON-NLS-1$
			sw = (float) font.getStringBounds(s, frc).getWidth();
			float l_y = (float) (-y0 + height-OTHER_PAD - scale * Math.round(i * l_factor));
			g2.drawString(s, LEFT_PAD - sw - 4, l_y);
			g2.drawLine(LEFT_PAD-3, (int)Math.round(l_y), width - OTHER_PAD, (int)Math.round(l_y));
		}

		// Draw negative values
		for (int i = -1; i * l_factor > min; i--) {
			s = Util.longAmountToString(Math.round(i * l_factor)); //$NON-NLS-1$
			sw = (float) font.getStringBounds(s, frc).getWidth();
			float l_y = (float) (-y0 + height-OTHER_PAD - scale * Math.round(i * l_factor));
			g2.drawString(s, LEFT_PAD - sw - 4, l_y);
			g2.drawLine(LEFT_PAD-3, (int)Math.round(l_y), width - OTHER_PAD, (int)Math.round(l_y));
		}
		
		// Draw data lines again, so that they are not overlapped by scales lines (gray)
		if (accountsFuturData!=null) {
			int i=0;
			for (AccountFuturBalance l_afb : accountsFuturData.accountFuturBalances) {
				drawDataLines(l_afb.dayBalances, g2, false, Constants.graphColors[i++ %Constants.graphColors.length], false, 0, false);				
			}
		} else {
			drawDataLines(mdayBalances, g2, true, Constants.graphColors[0], false, 0, false);
		}
		
	}

	/**
	 * Draw data-lines
	 * 
	 * @param dayBalances
	 * @param g2
	 * @param drawPolygon
	 * @param lineYDelta
	 */
	private void drawDataLines(List<DayBalance> dayBalances, Graphics2D g2, boolean drawPolygon, Color graphColor, boolean populateDateList, int lineYDelta, boolean fillPolygon) {
		
		// The quadrilateral joining a segment's two points to the zero line below them, used as
		// the fill area.
		int[] l_x4 = new int[4];
		int[] l_y4 = new int[4];

		g2.setPaint(graphColor);
		g2.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// Date markers are spaced by pixel thresholds every 100 px. For example, at 7.27 px per
		// day the first index taken is 5 (x≈106), then 18 (x≈201).
		int l_nextDatePrint = 100;
		
		for (int i = 1; i < dayBalances.size(); i++) {
			double x1 = LEFT_PAD + (i - 1) * xInc;
			// The same mapping as the scale lines: the zero line minus balance times scale.
			double y1 = -y0 + height-OTHER_PAD - scale * dayBalances.get(i - 1).balance;
			double x2 = LEFT_PAD + i * xInc;
			double y2 = -y0 + height-OTHER_PAD - scale * dayBalances.get(i).balance;

			l_x4[0] = (int) x1;
			l_y4[0] = (int) y1;
			l_x4[1] = (int) x2;
			l_y4[1] = (int) y2;
			l_x4[2] = (int) x2;
			l_y4[2] = (int) -y0 + height-OTHER_PAD;
			l_x4[3] = (int) x1;
			l_y4[3] = (int) -y0 + height-OTHER_PAD;
			// In the last 31 segments (i ≥ size-31), the fill color depends on the sign of the
			// starting balance. In earlier segments only negative ones get a separate color, and
			// the others use graphColor.
			if (drawPolygon) {
				// Draw all forecasted points, for 1 month
				if (31 >= dayBalances.size() - i) {
					if (dayBalances.get(i - 1).balance < 0) {
						g2.setPaint(Constants.graphColors[3]);
					} else {
						g2.setPaint(Constants.graphColors[11]);
					}
					if (fillPolygon) {
						g2.fillPolygon(l_x4, l_y4, 4);
					}
					g2.setPaint(graphColor);
				} else {
					if (dayBalances.get(i - 1).balance < 0) {
						g2.setPaint(Constants.graphColors[8]);
						if (fillPolygon) {
							g2.fillPolygon(l_x4, l_y4, 4);
						}
						g2.setPaint(graphColor);

					} else {
						if (fillPolygon) {
							g2.fillPolygon(l_x4, l_y4, 4);
						}
					}
				}

			} else {
				// lineYDelta shifts the line down to make the gray shadow. A circle marks each
				// segment's starting point, red when that point's date is today, compared by
				// yyyyMMdd.
				g2.drawLine(l_x4[0], l_y4[0]+lineYDelta, l_x4[1], l_y4[1]+lineYDelta);									
				
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
				if (fmt.format(new Date()).equals(fmt.format(dayBalances.get(i - 1).date))) {
					g2.setPaint(Color.red);
					g2.drawArc((int) (l_x4[0] - lineWidth), (int) (l_y4[0]+lineYDelta - lineWidth), (int) (lineWidth * 2), (int) (lineWidth * 2), 0, 360);
					g2.setPaint(graphColor);
				} else {
					g2.drawArc((int) (l_x4[0] - lineWidth), (int) (l_y4[0]+lineYDelta - lineWidth), (int) (lineWidth * 2), (int) (lineWidth * 2), 0, 360);					
				}
			}
			if (populateDateList) {
				// An index is recorded only when the point has passed the next threshold and is
				// more than 50 px from the right edge, which keeps labels inside the panel.
				if (x2 > l_nextDatePrint && x2 < width - 50) {
					dateList.add(i);
					l_nextDatePrint += 100;
				}
			}
			
		}

	}

	private long calculateMinAndMax() {

		// The range starts at ±200000 and widens to cover every balance, so zero is always inside
		// it. The method also returns max.
		max = 200000l;
		min = -200000l;
		for (int i = 0; i < mdayBalances.size(); i++) {
			if (mdayBalances.get(i).balance > max) {
				max = mdayBalances.get(i).balance;
			}
			if (mdayBalances.get(i).balance < min) {
				min = mdayBalances.get(i).balance;
			}
		}
		return max;
	}

}
