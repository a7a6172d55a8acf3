/*
 * Signals that DaoDatabase.getInstance ran before config created the database.
 */
package renralix.kaoqin.app.dao;

public class DaoDatabaseException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public DaoDatabaseException(){
		super();
	}
	
	public DaoDatabaseException(String msg){
		super(msg);
	}

}
