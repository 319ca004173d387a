/*
 * Holds one item's name, price, weight and image as plain strings, filled by the package-private
 * constructor and read back through four getters.
 */
package com.belvato.belvato;

public class Shop {
    String name,price,weight,image;
    Shop(String name,String price,String weight,String image){
        this.name=name;
        this.price=price;
        this.weight=weight;
        this.image=image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getWeight() {
        return weight;
    }

    public String getImage() {
        return image;
    }
}
