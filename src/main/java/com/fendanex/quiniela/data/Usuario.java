package com.fendanex.quiniela.data;

public class Usuario implements Comparable<Usuario> {
    public String id;
    public String name;
    public String p;

    @Override
    public int compareTo(Usuario n){
        return name.compareTo(n.name);
    }

}
