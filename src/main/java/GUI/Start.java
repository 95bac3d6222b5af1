package GUI;

public class Start {
	
	public static void main(String[] args){
		
		// unter mac os x zwingt diese eigenschaft die menueleiste 
		// in den oberen systemrahmen (cooler und ueblicher effekt)
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		
		MainWindow.getInstance();
	}
	
}
