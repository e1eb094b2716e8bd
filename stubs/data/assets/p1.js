console.log("p1");
