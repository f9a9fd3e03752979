/*
 * Computes summary statistics over a list of stratigraphic units (SU). The constructor copies each
 * unit and attaches a volume built from its rows in the DIMENSIONES_SU table. ExamineSU then walks
 * those copies to count positive and negative units, add up volumes, tally units and volume per
 * period, and count filled fields. A unit's volume is a box (height × width × length), or a
 * cylinder (π × r² × height) when any radius or diameter row exists; each dimension comes from an
 * Average row or from one of the Chose* estimators. GetStatisticsByPeriod and CalculateAccuracy
 * read the totals, so ExamineSU must run before them, and every total is an instance field that
 * only grows.
 */
package org.eu.archaeologica.ilium.utilities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.measurements.MedidaDeUe;
import org.eu.archaeologica.ilium.su.SU;

public class Statistics {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Copies of the units passed to the constructor, each carrying the volume computed here; the
	 * caller's list is not changed.
	 */
	private ArrayList<SU> arrayOfSU;
	private int numberOfPositive;
	private int numberOfNegative;
	/**
	 * Running count over all examined units, added to by every countFieldFilled call.
	 */
	private int fieldsFilled = 0;
	private float totalVolume;
	private float totalVolumePositive;
	private float totalVolumeNegative;
	private int numberOfVolumesPositive;
	private int numberOfVolumesNegative;
	private Context context;
	/**
	 * One counter per entry of R.array.periods_array, in resource order, filled by ExamineSU.
	 */
	private ArrayList<sumByPeriod> arrayOfPeriods;
	/**
	 * Grows by 17 per positive and 16 per negative unit, both in ExamineSU and in
	 * CalculateMinumumFieldsToBeFilled, so calling both on the same units counts each unit twice.
	 */
	private int minimumFieldsToBeFilled = 0;

	/**
	 * Volumes are computed here, so a database query runs for every unit while the object is being
	 * built.
	 */
	public Statistics(ArrayList<SU> arrayOfSU, Context context) {
		this.context = context;
		this.arrayOfSU = ArrayOfSUWithVolumen(arrayOfSU);
		String periods[] = context.getResources().getStringArray(
				R.array.periods_array);
		this.arrayOfPeriods = new ArrayList<sumByPeriod>();
		// Each period starts at zero units and zero volume; ExamineSU matches a unit to a period
		// only when getEpoca equals the period string exactly.
		for (String period : periods) {
			sumByPeriod sumByperiod = new sumByPeriod(period, 0, 0);
			arrayOfPeriods.add(sumByperiod);
		}
	}
	
	
	/**
	 * Builds a new list of SU objects with the same field values plus the computed volume as the
	 * last constructor argument.
	 */
	private ArrayList<SU> ArrayOfSUWithVolumen(ArrayList<SU> arraySU){
		ArrayList<SU> arrayV = new ArrayList<SU>();
		for (int i = 0; i < arraySU.size(); i++) {
			float volume = CalculateVolumenSingleSu(arraySU.get(i));
			// Any volume that is not positive, including NaN, is stored as 0, so later sums only
			// add non-negative values.
			if(!(volume > 0)){
				volume = 0;
			}
			SU singleSu = new SU(arraySU.get(i).getId(),
					arraySU.get(i).getTipoUE(), arraySU.get(i).getSubtipoUe(),
					arraySU.get(i).getDefinicionUE(),
					arraySU.get(i).getMetodoDeFormacion(),
					arraySU.get(i).getEstadoDeConservacion(),
					arraySU.get(i).getCriterioDeDistincion(),
					arraySU.get(i).getTextura(), arraySU.get(i).getColor(),
					arraySU.get(i).getConsistencia(),
					arraySU.get(i).getTecnica(), arraySU.get(i).getPlanta(),
					arraySU.get(i).getSeccion(),
					arraySU.get(i).getOrientacion(),
					arraySU.get(i).getBuzamiento(),
					arraySU.get(i).getIntervencion(), arraySU.get(i).getCata(),
					arraySU.get(i).getArea(), arraySU.get(i).getSector(),
					arraySU.get(i).getEpoca(), arraySU.get(i).getCrono(),
					arraySU.get(i).getTpq(), arraySU.get(i).getTaq(),
					arraySU.get(i).getCritDat(),
					arraySU.get(i).getIndexFiabDat(),
					arraySU.get(i).getObservaciones(),
					arraySU.get(i).getInterpretacion(),
					arraySU.get(i).getAfectacion(),
					arraySU.get(i).getFecha(),
					arraySU.get(i).getResponsable(), volume);
			arrayV.add(singleSu);
		}
		return arrayV;
	}
	
	
	/**
	 * Returns the volume in cubic metres, or 0 when the needed dimensions are not all found.
	 * Example for a box: height 50 cm (0.5 m), width 2 m and length 300 cm (3 m) give 0.5 × 2 × 3
	 * = 3.0.
	 */
	private float CalculateVolumenSingleSu(SU su){
		float volume = 0;
		DatabaseHelper mDbHelper = new DatabaseHelper(context, Globals.dbName);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		float height = 0, length = 0, width = 0, radius = 0, diameter = 0;
		if(!su.getId().equals("") || su.getId() != null){
			String[] selectionArgs = { su.getId() };
			// Loads every dimension row of this unit; columns 0 to 5 feed the MedidaDeUe
			// constructor in that order.
			String query = "select * from DIMENSIONES_SU WHERE ID_US LIKE ?";
			Cursor cursor = db.rawQuery(query, selectionArgs);
			ArrayList<MedidaDeUe> medidasDimensiones = new ArrayList<MedidaDeUe>();
			while (cursor.moveToNext()) {
				MedidaDeUe medida = new MedidaDeUe(cursor.getString(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5));
				medidasDimensiones.add(medida);
			}
			cursor.close();
			db.close();
			// A single radius or diameter row anywhere in the list switches the whole calculation
			// to the cylinder formula, whatever order the rows come in.
			boolean containsRadiusOrDiameter = false;
			for(int i = 0; i < medidasDimensiones.size(); i++){
				if(medidasDimensiones.get(i).getTipo().equals(context.getString(R.string.Diameter)) || medidasDimensiones.get(i).getTipo().equals(context.getString(R.string.Radius))){
					containsRadiusOrDiameter = true;
				}
			}
			//Wall
			boolean heightFound = false, lengtFound = false, widthFound = false, heightLogicFound = false, lengthLogicFound = false, widthLogicFound = false, radiusFound = false, radiusAverageFound = false, diameterFound = false, radiusRowFound = false;
			// Each row is looked at once. The volume is recomputed after every row once all needed
			// dimensions are marked found, so the value left after the last row is the one
			// returned.
			for (int i = 0; i < medidasDimensiones.size(); i++){
				if(!containsRadiusOrDiameter){
					// An Average row is converted to metres (cm / 100, mm / 1000, m as given). A
					// unit other than these three leaves the value as it was but still marks the
					// dimension found, and a non-numeric value throws NumberFormatException out of
					// this method.
					if(medidasDimensiones.get(i).getTipo().equals(context.getString(R.string.HeightOrDepth))){
						if(medidasDimensiones.get(i).getSubtipo().equals(context.getString(R.string.Average))){
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.cm))){
								height = Float.parseFloat(medidasDimensiones.get(i).getValor());
								height = height/100;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.mm))){
								height = Float.parseFloat(medidasDimensiones.get(i).getValor());
								height = height/1000;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.m))){
								height = Float.parseFloat(medidasDimensiones.get(i).getValor());
							}
							heightFound = true;
							heightLogicFound = true;
						}
						// With no Average height seen yet, the estimate from min and max rows is
						// used. A later Average row still overwrites it, but an estimate never
						// replaces an Average value already read.
						if(!heightFound){
							float tempHeight = ChoseHeight(medidasDimensiones);
							if(tempHeight > 0){
								height = tempHeight;
								heightLogicFound = true;
							}
						}
					}
					if(medidasDimensiones.get(i).getTipo().equals(context.getString(R.string.Width))){
						if(medidasDimensiones.get(i).getSubtipo().equals(context.getString(R.string.Average))){
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.cm))){
								width = Float.parseFloat(medidasDimensiones.get(i).getValor());
								width = width/100;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.mm))){
								width = Float.parseFloat(medidasDimensiones.get(i).getValor());
								width = width/1000;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.m))){
								width = Float.parseFloat(medidasDimensiones.get(i).getValor());
							}
							widthLogicFound = true;
							widthFound = true;
						}
						if(!widthFound){
							float tempWidth = ChoseWidth(medidasDimensiones);
							if(tempWidth > 0){
								width = tempWidth;
								widthLogicFound = true;
							}
						}
					}
					if(medidasDimensiones.get(i).getTipo().equals(context.getString(R.string.Length))){
						if(medidasDimensiones.get(i).getSubtipo().equals(context.getString(R.string.Average))){
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.cm))){
								length = Float.parseFloat(medidasDimensiones.get(i).getValor());
								length = length/100;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.mm))){
								length = Float.parseFloat(medidasDimensiones.get(i).getValor());
								length = length/1000;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.m))){
								length = Float.parseFloat(medidasDimensiones.get(i).getValor());
							}
							lengthLogicFound = true;
							lengtFound = true;
						}
						if(!lengtFound){
							float tempLength = ChoseLength(medidasDimensiones);
							if(tempLength > 0){
								length = tempLength;
								lengthLogicFound = true;
							}
						}
					}
					// All three dimensions must be known, whether from an Average row or from a
					// positive estimate, before a box volume is set.
					if(heightLogicFound && lengthLogicFound && widthLogicFound){
						volume = height * width * length;
					}
				}
				// Cylinder branch: height is read as in the box branch, and the radius comes from
				// Radius rows or from half of a Diameter.
				if(containsRadiusOrDiameter){
					if(medidasDimensiones.get(i).getTipo().equals(context.getString(R.string.HeightOrDepth))){
						if(medidasDimensiones.get(i).getSubtipo().equals(context.getString(R.string.Average))){
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.cm))){
								height = Float.parseFloat(medidasDimensiones.get(i).getValor());
								height = height/100;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.mm))){
								height = Float.parseFloat(medidasDimensiones.get(i).getValor());
								height = height/1000;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.m))){
								height = Float.parseFloat(medidasDimensiones.get(i).getValor());
							}
							heightLogicFound = true;
							heightFound = true;
						}
						if(!heightFound){
							float tempHeight = ChoseHeight(medidasDimensiones);
							if(tempHeight > 0){
								height = tempHeight;
								heightLogicFound = true;
							}
						}
					}
					if(medidasDimensiones.get(i).getTipo().equals(context.getString(R.string.Radius))){
						if(medidasDimensiones.get(i).getSubtipo().equals(context.getString(R.string.Average))){
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.cm))){
								radius = Float.parseFloat(medidasDimensiones.get(i).getValor());
								radius = radius/100;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.mm))){
								radius = Float.parseFloat(medidasDimensiones.get(i).getValor());
								radius = radius/1000;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.m))){
								radius = Float.parseFloat(medidasDimensiones.get(i).getValor());
							}
							radiusFound = true;
							radiusAverageFound = true;
							radiusRowFound = true;
						}
						// Once a Radius Average row has been read, later non-Average radius rows
						// no longer re-estimate.
						if(!radiusAverageFound){
							float tempRadius = ChoseRadius(medidasDimensiones);
							if(tempRadius > 0){
								radius = tempRadius;
								radiusFound = true;
								radiusRowFound = true;
							}
						}
					}
					// A diameter is read only while no radius row has given a radius, so an Average
					// diameter still replaces an earlier diameter estimate. Radius rows do not check
					// this flag, so a radius read after a diameter still replaces it.
					if(medidasDimensiones.get(i).getTipo().equals(context.getString(R.string.Diameter)) & !radiusRowFound){
						if(medidasDimensiones.get(i).getSubtipo().equals(context.getString(R.string.Average))){
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.cm))){
								diameter = Float.parseFloat(medidasDimensiones.get(i).getValor());
								diameter = diameter/100;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.mm))){
								diameter = Float.parseFloat(medidasDimensiones.get(i).getValor());
								diameter = diameter/1000;
							}
							if(medidasDimensiones.get(i).getUnidades().equals(context.getString(R.string.m))){
								diameter = Float.parseFloat(medidasDimensiones.get(i).getValor());
							}
							// Example: a diameter of 120 cm becomes 1.2 m and a radius of 0.6 m.
							radius = diameter / 2;
							radiusFound = true;
							diameterFound = true;
						}
						if(!diameterFound){
							float tempDiameter = ChoseDiameter(medidasDimensiones);
							if(tempDiameter > 0){
								diameter = tempDiameter;
								radius = diameter / 2;
								radiusFound = true;
							}
						}
					}
					// Example: radius 0.5 m and height 1 m give π × 0.25 × 1 ≈ 0.785 m³.
					if(heightLogicFound && radiusFound){
						volume = (float) Math.PI * radius * radius * height;
					}
				}
			}
		}
		db.close();
		return volume;
	}
	
	//Choses the best estimate to the value of radius when there is no average dimension
	public float ChoseRadius(ArrayList<MedidaDeUe> arrayMedidas) {
		float min = 0, max = 0;
		for (int i = 0; i < arrayMedidas.size(); i++) {
			if (arrayMedidas.get(i).getTipo()
					.equals(context.getString(R.string.Radius))) {
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Max_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Min_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
			}
		}
		if(min > 0 && max > 0){
			return (min+max)/2;
		}else if (min > 0){
			return min;
		}else if (max > 0){
			return max;
		}
		return 0;
	}

	// Estimates the diameter in metres from the minimum and maximum values:
	// their mean if both exist, otherwise whichever exists.
	public float ChoseDiameter(ArrayList<MedidaDeUe> arrayMedidas) {
		float min = 0, max = 0;
		for (int i = 0; i < arrayMedidas.size(); i++) {
			if (arrayMedidas.get(i).getTipo()
					.equals(context.getString(R.string.Diameter))) {
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Max_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Min_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
			}
		}
		if(min > 0 && max > 0){
			return (min+max)/2;
		}else if (min > 0){
			return min;
		}else if (max > 0){
			return max;
		}
		return 0;
	}

	// Estimates the length in metres from the minimum and maximum values:
	// their mean if both exist, otherwise whichever exists.
	public float ChoseLength(ArrayList<MedidaDeUe> arrayMedidas) {
		float min = 0, max = 0;
		for (int i = 0; i < arrayMedidas.size(); i++) {
			if (arrayMedidas.get(i).getTipo()
					.equals(context.getString(R.string.Length))) {
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Max_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Min_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
			}
		}
		if(min > 0 && max > 0){
			return (min+max)/2;
		}else if (min > 0){
			return min;
		}else if (max > 0){
			return max;
		}
		return 0;
	}

	// Estimates the width in metres from the minimum and maximum values:
	// their mean if both exist, otherwise whichever exists.
	public float ChoseWidth(ArrayList<MedidaDeUe> arrayMedidas) {
		float min = 0, max = 0;
		for (int i = 0; i < arrayMedidas.size(); i++) {
			if (arrayMedidas.get(i).getTipo()
					.equals(context.getString(R.string.Width))) {
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Max_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Min_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
			}
		}
		if(min > 0 && max > 0){
			return (min+max)/2;
		}else if (min > 0){
			return min;
		}else if (max > 0){
			return max;
		}
		return 0;
	}

	// Estimates the height in metres from the minimum and maximum values:
	// their mean if both exist, otherwise whichever exists.
	public float ChoseHeight(ArrayList<MedidaDeUe> arrayMedidas) {
		float min = 0, max = 0;
		for (int i = 0; i < arrayMedidas.size(); i++) {
			if (arrayMedidas.get(i).getTipo()
					.equals(context.getString(R.string.HeightOrDepth))) {
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Max_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
						max = max / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						max = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
				if (arrayMedidas.get(i).getSubtipo()
						.equals(context.getString(R.string.Min_))) {
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.cm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 100;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.mm))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
						min = min / 1000;
					}
					if (arrayMedidas.get(i).getUnidades()
							.equals(context.getString(R.string.m))) {
						min = Float.parseFloat(arrayMedidas.get(i).getValor());
					}
				}
			}
		}
		if(min > 0 && max > 0){
			return (min+max)/2;
		}else if (min > 0){
			return min;
		}else if (max > 0){
			return max;
		}
		return 0;
	}

	// Adds the minimum number of fields for each SU: 17 for positive, 16 for negative
	public void CalculateMinumumFieldsToBeFilled(ArrayList<SU> arraySU) {
		for (int i = 0; i < arraySU.size(); i++) {
			if (arraySU.get(i).isPositive(context)) {
				minimumFieldsToBeFilled = getMinimumFieldsToBeFilled() + 17;
			} else {
				minimumFieldsToBeFilled = getMinimumFieldsToBeFilled() + 16;
			}
		}
	}

	public String Test() {
		return "This is a test";
	}

	public int getNumberOfPositive() {
		return numberOfPositive;
	}

	public int getNumberOfNegative() {
		return numberOfNegative;
	}
	public int getNumberOfVolumesPositive() {
		return numberOfVolumesPositive;
	}

	/**
	 * Rounds the stored total to three decimals each time it is read, including inside ExamineSU.
	 */
	public float getTotalVolume() {
		return round2(totalVolume , 3);
	}

	public float getTotalVolumePositive() {
		return round2(totalVolumePositive, 3);
	}

	public float getTotalVolumeNegative() {
		return round2(totalVolumeNegative, 3);
	}

	public int getNumberOfVolumesNegative() {
		return numberOfVolumesNegative;
	}

	public int getMinimumFieldsToBeFilled() {
		return minimumFieldsToBeFilled;
	}

	public int getFieldsFilled() {
		return fieldsFilled;
	}

	/**
	 * Counts every unit passed to the constructor, so it can differ from the per-period sums when
	 * a unit's period is not in the list.
	 */
	public int CountTotalSU() {
		return arrayOfSU.size();
	}

	// Calculates all the data of arrayOfSU. Meant to be called only once per
	// instance, since the totals accumulate.
	public void ExamineSU() {
		for (int i = 0; i < arrayOfSU.size(); i++) {
			if (arrayOfSU.get(i).isPositive(context)) {
				minimumFieldsToBeFilled = minimumFieldsToBeFilled + 17;
				numberOfPositive++;
				totalVolumePositive = totalVolumePositive
						+ arrayOfSU.get(i).getVolumen();
				if (arrayOfSU.get(i).getVolumen() != 0) {
					numberOfVolumesPositive++;
				}
			} else if (!arrayOfSU.get(i).isPositive(context)) {
				minimumFieldsToBeFilled = minimumFieldsToBeFilled + 16;
				numberOfNegative++;
				totalVolumeNegative = totalVolumeNegative
						+ arrayOfSU.get(i).getVolumen();
				if (arrayOfSU.get(i).getVolumen() != 0) {
					numberOfVolumesNegative++;
				}
			}
			// The running total is read back through getTotalVolume, so it is rounded to three
			// decimals before each unit's volume is added.
			totalVolume = getTotalVolume() + arrayOfSU.get(i).getVolumen();
			// Adds this unit's filled fields to fieldsFilled; the int it returns is not used here.
			countFieldFilled(arrayOfSU.get(i));
			// A unit whose period matches no entry adds to no period, and one matching several
			// equal entries adds to each of them.
			for (int a = 0; a < arrayOfPeriods.size(); a++) {
				if (arrayOfSU.get(i).getEpoca()
						.equals(arrayOfPeriods.get(a).getPeriod())) {
					arrayOfPeriods.get(a).addToSum(1);
					arrayOfPeriods.get(a).addToVolumen(
							arrayOfSU.get(i).getVolumen());
				}
			}
		}
	}

	/*
	 * Returns HTML formatted values of distribution by period
	 */
	public String GetStatisticsByPeriod() {
		String returnString = "";
		for (int i = 0; i < arrayOfPeriods.size(); i++) {
			if (arrayOfPeriods.get(i).getSum() > 0) {
				returnString += "<b>"
						+ arrayOfPeriods.get(i).getPeriod()
						+ "</b>: <br>"
						+ arrayOfPeriods.get(i).getSum()
						+ " ("
						+ arrayOfPeriods.get(i).getSum() * 100
						/ arrayOfSU.size()
						+ "%) SU; "
						+ round2(arrayOfPeriods.get(i).getVolumen(), 3)
						+ " m3 ("
						+ round2((arrayOfPeriods.get(i).getVolumen() * 100) / getTotalVolume(), 3)
						+ "%) <br>";
			}
		}
		return returnString;
	}

	/**
	 * Gives the mean filled fields per unit minus the mean required fields per unit, as
	 * (fieldsFilled − minimum) / units rounded to two decimals. Example: 2 positive units with 20
	 * fields filled in all give 10 − 17 = −7.0. Since a unit can score at most its minimum, the
	 * result is never above 0. It returns "No data" until ExamineSU has counted at least one unit.
	 */
	public String CalculateAccuracy() {
		if (numberOfPositive + numberOfNegative > 0) {
			float relationFields = (fieldsFilled / ((float) numberOfPositive + numberOfNegative));
			float relationMinimun = (minimumFieldsToBeFilled / ((float) numberOfPositive + numberOfNegative));
			float relation = round2(relationFields - relationMinimun, 2);
			return Float.toString(relation);
		} else {
			return "No data";
		}
	}

	// Counts how many fields have been filled. Used to determine the score by
	// CalculateAccuracy
	public int countFieldFilled(SU singleSU) {
		if (!singleSU.getId().equals("") && singleSU.getId() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getTipoUE().equals("") && singleSU.getTipoUE() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getSubtipoUe().equals("")
				&& singleSU.getSubtipoUe() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getMetodoDeFormacion().equals("")
				&& singleSU.getMetodoDeFormacion() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getCriterioDeDistincion().equals("")
				&& singleSU.getCriterioDeDistincion() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getDefinicionUE().equals("")
				&& singleSU.getDefinicionUE() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getEstadoDeConservacion().equals("")
				&& singleSU.getEstadoDeConservacion() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getIntervencion().equals("")
				&& singleSU.getIntervencion() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getEpoca().equals("") && singleSU.getEpoca() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getCrono().equals("") && singleSU.getCrono() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getCritDat().equals("") && singleSU.getCritDat() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getAfectacion().equals("")
				&& singleSU.getAfectacion() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getResponsable().equals("")
				&& singleSU.getResponsable() != null) {
			fieldsFilled++;
		}
		if (!singleSU.getFecha().equals("") && singleSU.getFecha() != null) {
			fieldsFilled++;
		}
		// Check if more than two dimensions have been entered
		DatabaseHelper mDbHelper = new DatabaseHelper(context, Globals.dbName);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String[] selectionArgs = { singleSU.getId() };
		int numberOfDimensions = 0;
		String query = "select * from DIMENSIONES_SU WHERE ID_US LIKE ?";
		Cursor cursor = db.rawQuery(query, selectionArgs);
		// The loop only runs when rows exist and stores the cursor's full row count, so after it
		// numberOfDimensions is the number of rows, or 0 when there are none.
		while (cursor.moveToNext()) {
			numberOfDimensions = cursor.getCount();
		}
		if (numberOfDimensions > 2) {
			fieldsFilled++;
		}
		// Check if at least one stratigraphic relation (colligation) has been
		// added
		String[] selectionArgs2 = { singleSU.getId() };
		int numberOfColligations = 0;
		String query2 = "select * from COLLIGATIONES_STRATIGRAPHICAE WHERE SUBIECTUS LIKE ?";
		// The first cursor is closed before the variable is reused for the relation query.
		cursor.close();
		cursor = db.rawQuery(query2, selectionArgs2);
		// As above, this ends up holding the number of rows where this unit is the subject, or 0.
		while (cursor.moveToNext()) {
			numberOfColligations = cursor.getCount();
		}
		if (numberOfColligations > 0) {
			fieldsFilled++;
		}
		// Check if in positive, at least one composition has been saved
		if (singleSU.isPositive(context)) {
			// TODO: Hacer aqu√≠ el recuento de plurales.
			// Comprobar si hay elementos de composicion construida o artefactos
			String[] selectionArgs3 = { singleSU.getId() };
			int numberOfCompositions = 0;
			String query3 = "select * from COMPOSITIO_SU WHERE ID_US LIKE ?";
			cursor.close();
			cursor = db.rawQuery(query3, selectionArgs3);
			while (cursor.moveToNext()) {
				numberOfCompositions = cursor.getCount();
			}
			if (numberOfCompositions > 0) {
				fieldsFilled++;
			}
		}
		if (db != null) {
			cursor.close();
			db.close();
		}
		return fieldsFilled;
	}

	// Rounds half up to the given number of decimals (at least one)
	public static float round2(float d, int decimal) {
		int multiplier = 10;
		for (int i = 1; i < decimal; i++) {
			multiplier = multiplier * 10;
		}
		float p = d * multiplier;
		float tmp = (int) p;
		if (p - tmp >= 0.50) {
			tmp = (int) (p + 1);
		}
		return tmp / multiplier;
	}

	/**
	 * Holds one period name with its unit count and summed volume; instances are created only by
	 * the constructor, one per resource entry.
	 */
	private class sumByPeriod {

		public sumByPeriod(String period, int sum, float volumen) {
			setPeriod(period);
			setSum(sum);
			this.volumen = volumen;
		}

		private String period;
		private int sum;
		private float volumen;

		public String getPeriod() {
			return period;
		}

		public void setPeriod(String period) {
			this.period = period;
		}

		public int getSum() {
			return sum;
		}

		public void setSum(int sum) {
			this.sum = sum;
		}

		public void addToSum(int sumValue) {
			sum = sum + sumValue;
		}

		/**
		 * Adds to the value read back through getVolumen, so the stored sum is rounded to four
		 * decimals at each addition.
		 */
		public void addToVolumen(float volumenValue) {
			volumen = getVolumen() + (volumenValue);
		}

		/**
		 * Returns the sum rounded to four decimals; GetStatisticsByPeriod rounds it again to three
		 * for display.
		 */
		public float getVolumen() {
			return round2(volumen, 4);
		}
	}
}
