/*
 * Command-line entry point: checks the arguments, builds an empty GraphModel with its layout
 * controller, then loads the project directory given as the last argument.
 */
package com.melsato.assembly.graph;

public class Layout {

    public static void usage() {
        System.err.println("Usage:  runViewer [-f #] projectdir");
        System.exit(-1);
    }

    public static void main(String[] args) throws Exception
    {

        int increment = 0;
        int filearg = 0;

        if (args.length == 1)
            // no op
            ;
        else if (args.length == 3 && args[0].equals("-f")) {
            try {
                increment = Integer.parseInt(args[1]);
            }
            catch (Exception e){
                System.err.println("Error:  Font change option not a number");
                usage();
            }
            // The font change must lie between -5 and 5, and the directory is then the third
            // argument.
            if (increment < -5 || increment > 5) {
                System.err.println("Error:  Font change option value must be between -5 and 5");
                System.exit(-1);
            }
            filearg = 2;
        }
        else
            usage();

        // create the graph data and its layout view (a window; closing it ends the program)
        GraphModel graph = new GraphModel();
        new LayoutController(new LayoutModel(graph), increment);

        // read data
        try {
            // A StringException is printed and ends the program with status -1; other exceptions
            // propagate out of main.
            graph.readGraph(args[filearg]);
        }
        catch (StringException e) {
            System.err.println(e.toString());
            System.exit(-1);
        }

    }

}
