/*
 * Base for authentication steps linked through next: each step does its own work, then calls
 * next() to run the following step.
 */
package ru.galtavan.mobapp.server.AuthChain;

public abstract class BaseChain {

    public BaseChain getNext() {
        return next;
    }

    protected BaseChain next;

    public void setNext(BaseChain next) {
        this.next = next;
    }

    public abstract void execute();

    protected void next(){
        if(next != null)
            next.execute();
    }

    protected void error(){

    }
}
