/**
 * Holds a customer's name, age and number; toString first calls greet, so each string conversion
 * also prints a fixed line to standard output.
 */
public class Customer {
	private String name;
	private int age;
	private long adharNumber;
	
	public Customer(String name, int age, long adharNumber) {
		this.name = name;
		this.age = age;
		this.adharNumber = adharNumber;
	}

	public void greet() {
		System.out.println("I am the effing customer");
	}

	public void makeNameNull() {
		this.name = null;
	}

	@Override
	public String toString() {
		greet();
		return "Customer [name=" + name + ", age=" + age + ", adharNumber=" + adharNumber + "]";
	}
}
