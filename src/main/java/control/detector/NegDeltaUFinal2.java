package control.detector;

import data.ChargingData;

import model.FullDetect;

/**
 * Checks sliding areas on the voltage which get compared and detects if voltage rises or drops
 *
 */
public class NegDeltaUFinal2 implements FullDetect {
	/**
	 * Sample index at which the detector fired, or Integer.MAX_VALUE when it never fired or the
	 * percent range was not positive.
	 */
	int finsam;
	public NegDeltaUFinal2(ChargingData cd) {
		findNegativeDelta(cd);
	}
	private void findNegativeDelta(ChargingData cd) {
		int datarange=cd.getStoppedPercent()-cd.getBeginningPercent();
		// A stopped percent of -1 on a recording longer than 1000 samples is treated as a full 100
		// percent range.
		if (cd.getStoppedPercent()==-1 && cd.size()>1000) datarange=100;
		System.out.println("NegDeltaUFinal.findNegativeDelta: Datarange:"+datarange);
		if (datarange<=0){
			finsam=Integer.MAX_VALUE;
			return;
		}
		// Samples per percent point, e.g. 12000 samples over a 60 percent range gives 200, so
		// sample 4000 is at p=20; at least 1 on recordings shorter than their range.
		int sc=Math.max(1, cd.size()/datarange);
		voltsumbuff=new int[3];
		System.out.println("voltsummbuff size:"+voltsumbuff.length);
		int samples=120;
		System.out.println("samples: "+samples);
		for (int i=0;i<cd.size();i++){//Alle Datenpunkte durchgehen
			int voltage=cd.getEntry(i).getVoltage(); //Datenpunkt holen
			int p=i/sc;//Prozent
			if (checkDeltaU(voltage,p,samples)>0){
				finsam=i;
				return;
			}
		}
		finsam=Integer.MAX_VALUE;
	}
	/**
	 * Field initializers run before the constructor body, so this state is set before
	 * findNegativeDelta runs.
	 */
	short counter=0;
	short samevolts;//zaehlt mit wie viele auf derselben Spannung bleiben
	int sum=0;
	int[] voltsumbuff;
	boolean firstrounddone=false;
	private int checkDeltaU(int voltage, int perc, int samples) {
		sum+=voltage;
		counter++;
		// A block is complete on the call after counter passes 120, so each sum holds 121
		// voltages.
		if (counter<=samples) return 0;//noch keine neuen Daten
		// The average is taken before the shift, so old and new averages differ by (new block -
		// dropped block)/3.
		int oldsumvolt=avgBuff();//aus dem Buffer holen
		moveBuff(sum);
		counter=0;
		sum=0;
		int newsumvolt=avgBuff();//hier neuen holen
		if (!firstrounddone){//Ersten Lauf ueberspringen da Startwerte
			firstrounddone=true;
			return 0;
		}
		int delta=newsumvolt-oldsumvolt;
		// Threshold is 120/8=15; any delta below it counts once.
		if (delta<samples/8) {//Spannung steigt kaum oder faellt
			samevolts++;
		}else if (delta>samples/2) samevolts=0;//wieder mit 0 anfangen da was steigt
		// Weak drop: new average more than 240 below old, only past 70 percent.
		if (newsumvolt+samples*2<oldsumvolt && perc>70){//weak
			System.out.println("Weak Delta peak detect");
			return 1;//signal it is done
		}
		// Hard drop: more than 600 below old, at any percent.
		if (newsumvolt+samples*5<oldsumvolt){
			System.out.println("Hard Delta peak detect");
			return 1;//signal it is done
		}
		// Stalled rise: at least 20 counts past 60 percent.
		if (samevolts>=samples/6 && perc>60){//Spannung geht nicht rauf
			System.out.println("Voltage does not rise");
			return 1;//signal it is done
		}
		return 0;
	}
	private void moveBuff(int newval) {
		for (int i=voltsumbuff.length-1;i>0;i--){
			voltsumbuff[i]=voltsumbuff[i-1];
		}
		voltsumbuff[0]=newval;
	}
	private int avgBuff() {
		int volts=0;
		for (int i=0;i<voltsumbuff.length;i++){
			volts+=voltsumbuff[i];
		}
		volts/=voltsumbuff.length;
		return volts;
	}
	/**
	 * Return in which sample charging stopped
	 */
	public int getStopTime() {
		return finsam;
	}
}
